package app.stream

import java.io.IOException

/** A stream the peer reset, with the reset's error code (8 refused, 9 cancelled). */
class StreamResetError(val errorCode: Int) : IOException("stream was reset: $errorCode")

/** The peer shut the connection down. */
class ConnectionShutdownError : IOException("connection shutdown")
