package eu.evteza.busscoutny;

/**
 * The Class TubeStatusViewer.
 */
public class TubeStatusViewer extends TubeStatusViewerNY {
        
}
