// Stand-in for the host tracker: marks a class that the API documentation leaves out.
package jetbrains.youtrack.core.annotations

annotation class ApiJsDocIgnore
