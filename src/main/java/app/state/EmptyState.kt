package app.state

/** The saved state that stands for "no super state". */
class EmptyState : ViewSavedState()
