// Stand-in for the host tracker: a stored SSL client key (a PKCS#12 key store, Base64) and its REST entity.
package jetbrains.charisma.ssl.keystore

import jetbrains.charisma.main.entityDelegate
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdStringProp

class XdStorageEntry(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdStorageEntry>("StorageEntry", LegacyStoreContainer)

    var keyStore by xdStringProp()
    var password by xdStringProp()
}

class StorageEntry : DatabaseEntity() {
    val xdEntity: XdStorageEntry by entityDelegate()
}
