package eu.evteza.busscoutny;

// callback invoked when map scrolling has stopped
interface ScrollStopListener {
    /**
     * ScrollDelayTask calls this from onPostExecute, on the UI thread.
     */
    public void onScrollStopped();
}
