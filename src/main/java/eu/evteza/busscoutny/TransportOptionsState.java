package eu.evteza.busscoutny;

/**
 * Copies the four option fields of a manager so applyTo can write the same values back later.
 */
final class TransportOptionsState {
    
    private int savedFirst;
    
    private int savedSecond;
    
    private int savedThird;
    
    private int savedFourth;
    
    TransportOptionsState(TransportOptionsManager manager) {
        savedFirst = manager.first;
        savedSecond = manager.second;
        savedThird = manager.third;
        savedFourth = manager.fourth;
    }
    
    final void applyTo(TransportOptionsManager manager) {
        manager.first = savedFirst;
        manager.second = savedSecond;
        manager.third = savedThird;
        manager.fourth = savedFourth;
    }
}
