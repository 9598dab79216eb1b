/*
 * Copies four settings of a TransportOptionsManager (transportModes, maxChanges, maxWalkTime,
 * walkSpeed) at construction, and applyTo writes those same values back onto any manager.
 */
package eu.evteza.busscoutny;

final class TransportOptionsState {
    
    private int savedFirst;
    
    private int savedSecond;
    
    private int savedThird;
    
    private int savedFourth;
    
    TransportOptionsState(TransportOptionsManager manager) {
        savedFirst = manager.transportModes;
        savedSecond = manager.maxChanges;
        savedThird = manager.maxWalkTime;
        savedFourth = manager.walkSpeed;
    }
    
    final void applyTo(TransportOptionsManager manager) {
        manager.transportModes = savedFirst;
        manager.maxChanges = savedSecond;
        manager.maxWalkTime = savedThird;
        manager.walkSpeed = savedFourth;
    }
}
