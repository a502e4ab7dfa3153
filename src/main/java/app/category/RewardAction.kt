/*
 * NONE stands for no paid action; SHARE and DOWNLOAD name the two paid ones.
 */
package app.category

/** The action a rewarded ad pays for on the post screen. */
enum class RewardAction {
    NONE,
    SHARE,
    DOWNLOAD
}
