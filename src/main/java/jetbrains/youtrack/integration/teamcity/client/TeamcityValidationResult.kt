/*
 * Carries a validation outcome, and the failure path in validate fills in error and exception.
 */
package jetbrains.youtrack.integration.teamcity.client

data class TeamcityValidationResult(val valid: Boolean, val error: String? = null, val exception: Exception? = null)
