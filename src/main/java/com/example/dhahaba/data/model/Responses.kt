/*
 * Response wrappers; each list may be null, not just empty.
 */
package com.example.dhahaba.data.model

data class TagListResponse(val tags: List<Tag>?)

data class PostListResponse(val posts: List<Post>?)

data class QuizListResponse(val questions: List<Quiz>?)
