package com.cyrotia.audioguide.ui.activities.hotels

import android.database.Cursor
import android.os.Build
import android.view.ViewGroup
import android.view.Window
import androidx.core.view.WindowCompat
import database.DatabaseConnection
import schema.ForeignKeyRow
import schema.IndexInfo
import work.WorkKey
import work.WorkSpec
import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.TreeMap
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector

abstract class CoroutineHelpers {
    companion object {
        @JvmField
        var cachedReference: WeakReference<*>? = null

        @JvmField
        var transitionSupported = true

        @JvmStatic
        fun appendElement(builder: StringBuilder, t1: Any?, function1: ((Any?) -> CharSequence?)?) {
            if (function1 != null) {
                builder.append((function1.invoke(t1) as CharSequence?))
            } else if (t1 == null || t1 is CharSequence) {
                builder.append((t1 as CharSequence?))
            } else if (t1 is Char) {
                builder.append(t1)
            } else {
                builder.append(t1.toString())
            }
        }

        @JvmStatic
        fun checkRangeBounds(fromIndex: Int, toIndex: Int, size: Int) {
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        @JvmStatic
        fun <T> createCoroutine(block: suspend () -> T, completion: Continuation<T>): Continuation<Unit> {
            // The coroutine is created but not started. Resuming the returned continuation starts
            // it without going through an interceptor.
            return block.createCoroutineUnintercepted(completion)
        }

        @JvmStatic
        fun <R, T> createCoroutine(block: suspend R.() -> T, receiver: R, completion: Continuation<T>): Continuation<Unit> {
            return block.createCoroutineUnintercepted(receiver, completion)
        }

        @JvmStatic
        suspend fun <T> consumeEach(collector: FlowCollector<T>, channel: ReceiveChannel<T>, cancelConsumed: Boolean) {
            try {
                for (element in channel) {
                    collector.emit(element)
                }
            } catch (th: Throwable) {
                if (cancelConsumed) {
                    // A failing consumer cancels the channel with its failure as the cause
                    val cancellation = th as? CancellationException
                        ?: CancellationException("Channel was consumed, consumer had failed").also { it.initCause(th) }
                    channel.cancel(cancellation)
                }
                throw th
            }
            if (cancelConsumed) {
                channel.cancel(null)
            }
        }

        @JvmStatic
        fun toSpecCopy(spec: WorkSpec): WorkKey {
            return WorkKey(spec.tag, spec.endTime);
        }

        @JvmStatic
        fun <T> intercepted(continuation: Continuation<T>): Continuation<T> {
            return continuation.intercepted()
        }

        @JvmStatic
        fun readForeignKeys(cursor: Cursor): List<Any?> {
            val indexOf = cursor.getColumnIndex("id")
            val indexOf2 = cursor.getColumnIndex("seq")
            val indexOf3 = cursor.getColumnIndex("from")
            val indexOf4 = cursor.getColumnIndex("to")
            val foreignKeys = buildList {
                while (cursor.moveToNext()) {
                    val i = cursor.getInt(indexOf)
                    val i2 = cursor.getInt(indexOf2)
                    val string = cursor.getString(indexOf3)
                    val string2 = cursor.getString(indexOf4)
                    val foreignKey = ForeignKeyRow(i, i2, string, string2)
                    add(foreignKey)
                }
            }
            // Zero or one row is returned as is, without sorting.
            if (foreignKeys.size <= 1) {
                return foreignKeys.toList()
            }
            // Rows are sorted by their natural order
            val rows = foreignKeys.toTypedArray<Any?>()
            if (rows.size > 1) {
                Arrays.sort(rows)
            }
            return rows.asList()
        }

        @JvmStatic
        fun readIndexInfo(databaseConnection: DatabaseConnection, str: String, unique: Boolean): IndexInfo? {
            // index_xinfo also lists key and expression columns with a negative cid. Only rows
            // with cid >= 0 are kept.
            val query = databaseConnection.query("PRAGMA index_xinfo(`" + str + "`)")
            query.use { cursor ->
                val indexOf = cursor.getColumnIndex("seqno")
                val indexOf2 = cursor.getColumnIndex("cid")
                val indexOf3 = cursor.getColumnIndex("name")
                val indexOf4 = cursor.getColumnIndex("desc")
                // Returns null unless all four expected columns are present. The cursor is closed
                // on every path.
                if (indexOf != -1 && indexOf2 != -1 && indexOf3 != -1 && indexOf4 != -1) {
                    // Keying both maps by seqno keeps names and sort directions in index column
                    // order.
                    val treeMap = TreeMap<Int, String>()
                    val treeMap2 = TreeMap<Int, String>()
                    while (cursor.moveToNext()) {
                        if (cursor.getInt(indexOf2) >= 0) {
                            val i = cursor.getInt(indexOf)
                            val string = cursor.getString(indexOf3)
                            val str2 = if (cursor.getInt(indexOf4) > 0) "DESC" else "ASC"
                            treeMap[i] = string
                            treeMap2[i] = str2
                        }
                    }
                    val mutableList = treeMap.values.toList()
                    val mutableList2 = treeMap2.values.toList()
                    return IndexInfo(str, unique, mutableList, mutableList2)
                }
                return null
            }
        }

        @JvmStatic
        fun setFullscreenMode(window: Window, enabled: Boolean) {
            // Below API 30, enabling clears the 0x700 visibility bits and disabling sets them. All
            // other bits are kept.
            if (Build.VERSION.SDK_INT >= 30) {
                WindowCompat.setDecorFitsSystemWindows(window, enabled)
                return
            }
            val decorView = window.decorView
            val systemUiVisibility = decorView.systemUiVisibility
            decorView.systemUiVisibility = (if (enabled) systemUiVisibility and 0x700.inv() else systemUiVisibility or 0x700)
        }

        @JvmStatic
        fun setAnimateParentTransitions(viewGroup: ViewGroup, enabled: Boolean) {
            if (Build.VERSION.SDK_INT >= 29) {
                viewGroup.suppressLayout(enabled)
            } else if (transitionSupported) {
                try {
                    viewGroup.suppressLayout(enabled)
                } catch (unused: NoSuchMethodError) {
                    transitionSupported = false
                }
            }
        }
    }

    @Throws(SSLPeerUnverifiedException::class)
    abstract fun clean(hostname: String, chain: List<*>): List<*>
}
