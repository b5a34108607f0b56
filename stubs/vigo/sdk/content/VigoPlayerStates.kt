// Stand-in for the Vigo analytics SDK: the player states it is told about.
package vigo.sdk.content

enum class VigoPlayerStates { STATE_IDLE, STATE_BUFFERING, STATE_READY, STATE_ENDED }
