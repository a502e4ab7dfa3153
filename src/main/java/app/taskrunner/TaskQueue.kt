package app.taskrunner

/** A queue whose tasks run one at a time; a [Task] holds the queue running it. */
class TaskQueue
