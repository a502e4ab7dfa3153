package app.http2

/** Work a task runs once. */
typealias Action = () -> Unit
