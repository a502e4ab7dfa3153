package app.http

import java.io.IOException

/** A failure to connect, wrapped once; [connectException] is the original. */
class ConnectFailedException(val connectException: IOException) : IOException(connectException)
