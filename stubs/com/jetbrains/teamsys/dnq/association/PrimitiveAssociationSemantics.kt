// Stand-in for the maker's database library: reads and writes an entity's property by name.
package com.jetbrains.teamsys.dnq.association

import jetbrains.exodus.entitystore.Entity

object PrimitiveAssociationSemantics {
    fun get(entity: Entity, name: String, type: Class<*>, default: Any?): Any? = entity.getProperty(name) ?: default

    fun set(entity: Entity, name: String, value: Any?, type: Class<*>) = entity.setProperty(name, value)
}
