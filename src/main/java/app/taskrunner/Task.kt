package app.taskrunner

/**
 * A unit of work that will be executed by a [TaskQueue].
 */
abstract class Task(
    val name: String,

    val cancelable: Boolean
) {
    /** The queue executing this task, or null if it is not currently enqueued.  */
    internal var queue: TaskQueue? = null

    /** The time to schedule the next run of this task, or -1L if it shouldn't repeat.  */
    internal var nextExecuteNanos: Long = -1L

    /**
     * Executes this task once and returns the delay until the task should be executed again, or -1L
     * to cancel this repeating task.
     *
     * @return the delay until this task should be run again, or -1L to not reschedule this task.
     */
    abstract fun runOnce(): Long

    /**
     * Only the name is returned, so tasks sharing a name print the same.
     */
    override fun toString(): String {
        return name
    }
}
