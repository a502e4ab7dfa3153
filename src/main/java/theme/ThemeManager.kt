package theme

/**
 * The theme helper MainActivity creates before switching between night and day; the switch itself
 * goes through AppCompatDelegate.
 */
class ThemeManager
