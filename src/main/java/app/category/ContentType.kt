/*
 * CategoryFragment reads this from its content_type argument, with TAGS_THEN_POSTS as the default.
 */
package app.category

/** What a [CategoryFragment] lists: a project's tags, then a tag's posts, or one fixed tag's posts at once. */
enum class ContentType {
    DIRECT_POSTS,
    TAGS_THEN_POSTS
}
