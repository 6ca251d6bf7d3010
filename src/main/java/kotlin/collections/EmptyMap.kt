/*
 * Provides one shared map with no entries. Every query answers as empty, and its equality and hash
 * code match any other empty map, so it can stand in for one.
 */
package kotlin.collections

import java.io.Serializable

/**
 * A serializable singleton [Map] that has no entries.
 */
internal object EmptyMap : Map<Any?, Nothing>, Serializable {

    /**
     * Deserialization returns the existing singleton instead of a new copy, so only one instance
     * is ever kept.
     */
    private fun readResolve(): Any = EmptyMap

    override val entries: Set<Map.Entry<Any?, Nothing>>
        get() = emptySet()
    override val keys: Set<Any?>
        get() = emptySet()
    override val size: Int
        get() = 0
    override val values: Collection<Nothing>
        get() = emptyList()

    override fun isEmpty(): Boolean = true
    override fun containsKey(key: Any?): Boolean = false
    override fun containsValue(value: Nothing): Boolean = false
    override fun get(key: Any?): Nothing? = null

    override fun equals(other: Any?): Boolean = other is Map<*, *> && other.isEmpty()
    override fun hashCode(): Int = 0
    override fun toString(): String = "{}"

    private const val serialVersionUID: Long = 8246714829545688274
}
