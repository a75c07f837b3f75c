// Stand-in for the maker's database library (jetbrains.exodus): entities kept in memory, with the
// running transaction's changes, so that they can be checked at flush and undone on a throw.
package jetbrains.exodus.entitystore

import kotlinx.dnq.XdEntity

class Entity internal constructor(val type: String, private val localId: Long) {
    internal val values = HashMap<String, Any?>()
    internal var xd: XdEntity? = null

    fun getProperty(name: String): Any? = values[name]

    fun setProperty(name: String, value: Any?) {
        val transaction = checkNotNull(Store.current.get()) { "$type changed outside a transaction" }
        transaction.before.getOrPut(this) { HashMap(values) }
        values[name] = value
    }

    fun getLink(name: String): Entity? = values[name] as Entity?

    fun toIdString() = "$type-$localId"
}

object Store {
    internal class Transaction {
        val before = LinkedHashMap<Entity, Map<String, Any?>>()
        val created = HashSet<Entity>()
    }

    internal val current = ThreadLocal<Transaction?>()
    private val entities = ArrayList<Entity>()
    private var lastId = 0L

    val queryEngine get() = this

    fun queryGetAll(type: String): List<Entity> = entities.filter { it.type == type }

    fun byId(id: String): Entity? = entities.firstOrNull { it.toIdString() == id }

    internal fun newEntity(type: String, stored: Boolean = true): Entity {
        val entity = Entity(type, ++lastId)
        if (stored) {
            val transaction = checkNotNull(current.get()) { "$type created outside a transaction" }
            transaction.before[entity] = emptyMap()
            transaction.created += entity
            entities += entity
        }
        return entity
    }

    internal fun remove(entity: Entity) {
        entities -= entity
    }

    internal fun hasChanges(entity: Entity, name: String): Boolean {
        val before = current.get()?.before?.get(entity) ?: return false
        return before[name] != entity.values[name]
    }

    /** Runs [block] in the running transaction, or in a new one that is flushed at its end. */
    fun <T> transactional(block: () -> T): T {
        if (current.get() != null) return block()
        val transaction = Transaction()
        current.set(transaction)
        try {
            val result = block()
            if (current.get() === transaction) {
                transaction.before.keys.toList().forEach { it.xd?.beforeFlush() }
            }
            return result
        } catch (e: Throwable) {
            rollback()
            throw e
        } finally {
            current.set(null)
        }
    }

    /** Undoes the running transaction's changes and ends it. */
    fun rollback() {
        val transaction = current.get() ?: return
        transaction.before.forEach { (entity, values) ->
            entity.values.clear()
            entity.values.putAll(values)
        }
        entities -= transaction.created
        current.set(null)
    }
}
