// Stand-in for the maker's database library: the errors a flush throws when a constraint fails.
package jetbrains.exodus.database.exceptions

import jetbrains.exodus.entitystore.Entity

class UserConstraintValidationException(message: String, entity: Entity?) : RuntimeException(message)

class ConstraintsValidationException(cause: UserConstraintValidationException) : RuntimeException(cause.message, cause)
