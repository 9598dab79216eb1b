/*
 * Declares no methods, so implementing it only tags a type.
 */
package eu.evteza.busscoutny;

public interface MarkerTag {
}
