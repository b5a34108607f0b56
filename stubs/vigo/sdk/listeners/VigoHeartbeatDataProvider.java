// Stand-in for the Vigo analytics SDK: what a session reads from the player on its own.
package vigo.sdk.listeners;

public interface VigoHeartbeatDataProvider {
    long getDuration();

    int getBufferedPercentage();

    long getCurrentPosition();
}
