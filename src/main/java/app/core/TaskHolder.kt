package app.core

import E0.j
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.KeyEvent
import android.view.View
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import app.hotels.listeners.DropdownPopup
import app.hotels.listeners.ItemInfo
import app.hotels.listeners.ListItem
import app.hotels.listeners.ListItemToggleListener
import app.hotels.listeners.MenuItemListener
import com.cyrotia.audioguide.data.graphhopper.GraphHoperEventListener
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences
import com.cyrotia.audioguide.data.hotels.ResponseHolder
import com.cyrotia.audioguide.data.hotels.TokenHolder
import com.cyrotia.audioguide.services.FirebaseService
import com.cyrotia.audioguide.ui.activities.FastMapActivity
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOICommentsGridActivity
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoQRScanActivity
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity
import com.cyrotia.audioguide.ui.components.RouteEditorPanel
import com.cyrotia.audioguide.workers.SubscribeWorkerUserMessages
import com.cyrotia.model.Way
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicReference
import crashlog.FileLogger

/**
 * The meaning of primary and secondary depends on kind and on which listener role the instance is
 * used for; each method casts them to the types it expects, so a mismatched instance throws
 * ClassCastException.
 */
class TaskHolder(val kind: Int, var primary: Any?, var secondary: Any?) : P0.m_2, GraphHoperEventListener, ListItemToggleListener, MenuItemListener, t2.d_2, o1.H_2 {

    constructor(callback: KeyEvent.Callback?, primary: Any?, kind: Int) : this(kind, primary, callback)

    /**
     * Kind 10 makes primary a lock object guarding the LinkedHashMap in secondary; kind 9 leaves
     * both null; unlisted kinds get an S0.c_2 head entry plus a HashMap index.
     */
    constructor(kind: Int) : this(kind, null, null) {
        when (kind) {
            8 -> {
                primary = AtomicReference<Any?>()
                secondary = t.b_2()
            }
            9 -> {}
            10 -> {
                primary = Any()
                secondary = LinkedHashMap<Any?, Any?>()
            }
            else -> {
                primary = S0.c_2(null)
                secondary = HashMap<Any?, Any?>()
            }
        }
    }

    constructor(database: WorkDatabase_Impl) : this(0, database, null) {
        secondary = E0.b_2(database, 6)
        E0.h_2(database, 20)
    }

    override fun g(widget: Any?, savePath: File?, opts: P0.j?): Boolean {
        val tmpDrawable = (widget as R0.B_2).get()
        return (secondary as Y0.b_2).g(Y0.c_2(primary as S0.a_2, (tmpDrawable as BitmapDrawable).bitmap), savePath, opts)
    }

    override fun h(availableOptions: P0.j?): P0.c_2 {
        return P0.c_2.TRANSFORMED
    }

    override fun d(x0: Float, y0: Float, mx: Float, my: Float, x1: Float, y1: Float) {
        (primary as ArrayList<Any?>).add(2.toByte())
        val t = (secondary as ArrayList<Any?>)
        t.add(x0)
        t.add(y0)
        t.add(mx)
        t.add(my)
        t.add(x1)
        t.add(y1)
    }

    override fun c(x: Float, y: Float) {
        (primary as ArrayList<Any?>).add(0.toByte())
        val t = (secondary as ArrayList<Any?>)
        t.add(x)
        t.add(y)
    }

    override fun b(x0: Float, y0: Float, x1: Float, y1: Float) {
        (primary as ArrayList<Any?>).add(3.toByte())
        val t = (secondary as ArrayList<Any?>)
        t.add(x0)
        t.add(y0)
        t.add(x1)
        t.add(y1)
    }

    override fun e(rx: Float, ry: Float, rotationDegrees: Float, largeArc: Boolean, sweep: Boolean, x: Float, y: Float) {
        // Bit 2 is always set, so an arc op is 4 to 7 and never collides with the move, line,
        // cubic, quad or close codes; largeArc=true, sweep=false gives 6.
        val flags = (if (largeArc) 2 else 0) or 4 or (if (sweep) 1 else 0)
        (primary as ArrayList<Any?>).add(flags.toByte())
        val t = (secondary as ArrayList<Any?>)
        t.add(rx)
        t.add(ry)
        t.add(rotationDegrees)
        t.add(x)
        t.add(y)
    }

    override fun f(x: Float, y: Float) {
        (primary as ArrayList<Any?>).add(1.toByte())
        val t = (secondary as ArrayList<Any?>)
        t.add(x)
        t.add(y)
    }

    override fun close() {
        (primary as ArrayList<Any?>).add(8.toByte())
    }

    fun containsKey2(key: j): Boolean {
        // Every access to the map synchronizes on primary, so all these methods share one lock.
        synchronized(primary as Any) {
            return (secondary as LinkedHashMap<j, w0.k_2>).containsKey(key)
        }
    }

    fun replay(e: o1.H_2?) {
        val arg = (secondary as ArrayList<*>).iterator()
        // Ops and floats are read in lockstep: move and line take 2 floats, quad 4, arc 5, cubic
        // 6, close none. Out-of-sync lists throw NoSuchElementException or ClassCastException. An
        // empty op list replays nothing, even when e is null.
        for (op in (primary as ArrayList<*>)) {
            // 0 move, 1 line, 2 cubic, 3 quad, 8 close; anything else is an arc with its flags in bits 1 and 0
            val flags = op as Byte
            when (flags.toInt()) {
                0 -> e!!.c(arg.next() as Float, arg.next() as Float)
                1 -> e!!.f(arg.next() as Float, arg.next() as Float)
                8 -> e!!.close()
                2 -> e!!.d(arg.next() as Float, arg.next() as Float, arg.next() as Float, arg.next() as Float, arg.next() as Float, arg.next() as Float)
                3 -> e!!.b(arg.next() as Float, arg.next() as Float, arg.next() as Float, arg.next() as Float)
                else -> e!!.e(arg.next() as Float, arg.next() as Float,
                    arg.next() as Float,
                    (flags.toInt() and 2) != 0,
                    (flags.toInt() and 1) != 0,
                    arg.next() as Float, arg.next() as Float)
            }
        }
    }

    /**
     * Matches are collected before removal, because removing through the map while its entry
     * iterator is open would throw ConcurrentModificationException.
     */
    fun removeByWorkSpecId(workSpecId: String): List<*> {
        synchronized((primary as Any)) {
            val removed: MutableMap<j, w0.k_2> = LinkedHashMap()
            val iterator: Iterator<Map.Entry<j, w0.k_2>> = (secondary as LinkedHashMap<j, w0.k_2>).entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.key.a == workSpecId) {
                    removed[entry.key] = entry.value
                }
            }
            for (key in removed.keys) {
                (secondary as LinkedHashMap<j, w0.k_2>).remove(key)
            }
            // Removed values come back in the map's insertion order; no match yields an empty
            // result.
            return J2.k_2.z(removed.values)
        }
    }

    fun remove2(key: j): w0.k_2? {
        synchronized((primary as Any)) {
            return (secondary as LinkedHashMap<j, w0.k_2>).remove(key)
        }
    }

    /**
     * Creation and insertion happen under one lock, so two callers with the same key get the same
     * entry.
     */
    fun getOrCreate(key: j): w0.k_2? {
        synchronized((primary as Any)) {
            var entry = (secondary as LinkedHashMap<j, w0.k_2>)[key]
            if (entry == null) {
                entry = w0.k_2(key)
                (secondary as LinkedHashMap<j, w0.k_2>)[key] = entry
            }
            return entry
        }
    }

    /**
     * Returns null when the key has no stored values; the key's entry is still created or moved to
     * the front.
     */
    fun removeLast(method: S0.h_2): Any? {
        var entry = (secondary as HashMap<S0.h_2, S0.c_2>)[method]
        if (entry == null) {
            entry = S0.c_2(method)
            (secondary as HashMap<S0.h_2, S0.c_2>)[method] = entry
        } else {
            // The stored entry keeps its own key, so the key passed in is handed to a().
            method.a()
        }
        // unlink the entry and reinsert it right after the head
        entry.d.c = entry.c
        entry.c.d = entry.d
        val head = primary as S0.c_2
        entry.d = head
        entry.c = head.c
        entry.c.d = entry
        entry.d.c = entry
        val values = entry.b
        val size = values?.size ?: 0
        return if (size > 0) values!!.removeAt(size - 1) else null
    }

    fun put(method: S0.h_2, value: Any?) {
        var entry = (secondary as HashMap<S0.h_2, S0.c_2>)[method]
        if (entry == null) {
            entry = S0.c_2(method)
            // Links use d as the previous entry and c as the next, with primary as a circular
            // sentinel head.
            entry.d = entry
            // link the new entry in right before the head, at the tail of the list
            val head = primary as S0.c_2
            entry.d = head.d
            entry.c = head
            head.d = entry
            entry.d.c = entry
            (secondary as HashMap<S0.h_2, S0.c_2>)[method] = entry
        } else {
            method.a()
        }
        // The value list is created lazily, so an entry can exist with b still null.
        if (entry.b == null) {
            entry.b = ArrayList<Any?>()
        }
        entry.b.add(value)
    }

    /**
     * Walks backwards from the tail, the least recently used group. A group with no values is
     * unlinked, dropped from the index and its key handed to a(), then the next older group is
     * tried. Returns null only once every group is exhausted.
     */
    fun evictLast(): Any? {
        val head = primary as S0.c_2
        var entry = head.d
        while (entry != head) {
            val values = entry.b
            val size = values?.size ?: 0
            var removed: Any? = null
            if (size > 0) {
                removed = values!!.removeAt(size - 1)
            }
            if (removed != null) {
                return removed
            }
            entry.d.c = entry.c
            entry.c.d = entry.d
            (secondary as HashMap<S0.h_2, S0.c_2>).remove(entry.a)
            entry.a.a()
            // The unlinked entry still holds its old d link, so the walk continues to the previous
            // group.
            entry = entry.d
        }
        return null
    }

    fun getDistinctTags(workSpecId: String?): ArrayList<String?> {
        val statement = k0.l_2.a(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?")
        if (workSpecId == null) {
            // A null id is bound as SQL NULL; since NULL never equals a column, no rows match.
            statement.s(1)
        } else {
            statement.k(1, workSpecId)
        }
        val database: WorkDatabase = primary as WorkDatabase_Impl
        database.b()
        val query = database.m(statement)
        return try {
            val result = ArrayList<String?>(query.count)
            while (query.moveToNext()) {
                result.add(if (query.isNull(0)) null else query.getString(0))
            }
            result
        } finally {
            query.close()
            statement.release()
        }
    }

    override fun toString(): String {
        when (kind) {
            1 -> {
                return (primary as H2.c_2?).toString() + ": " + (secondary as Throwable).message
            }
            2 -> {
                val result = StringBuilder()
                result.append("GroupedLinkedMap( ")
                // Despite the name, this records that at least one group was printed, so the
                // trailing ", " is trimmed; one key holding two values prints "GroupedLinkedMap(
                // {key:2} )".
                var isFirst = false
                var entry = (primary as S0.c_2).c
                // Follows c from the front, so groups print most recently used first.
                while (entry != (primary as S0.c_2)) {
                    result.append('{')
                    result.append(entry.a)
                    result.append(':').append(entry.b?.size ?: 0)
                    result.append("}, ")
                    entry = entry.c
                    isFirst = true
                }
                if (isFirst) {
                    result.delete(result.length - 2, result.length)
                }
                return result.append(" )").toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * The popup is dismissed before acting on the comment; every other idx is ignored but still
     * reported as handled.
     */
    override fun onMenuItemClick(item: ItemInfo, anchor: View): Boolean {
        val idx = item.idx
        when (idx) {
            2 -> {
                (secondary as HotelInfoPOICommentsGridActivity).commentMenu.popup.dismiss()
                (secondary as HotelInfoPOICommentsGridActivity).deleteComment(primary as View)
            }
            7 -> {
                (secondary as HotelInfoPOICommentsGridActivity).commentMenu.popup.dismiss()
                HotelInfoPOICommentsGridActivity.vote(secondary as HotelInfoPOICommentsGridActivity, primary as View, 0)
            }
            8 -> {
                (secondary as HotelInfoPOICommentsGridActivity).commentMenu.popup.dismiss()
                HotelInfoPOICommentsGridActivity.vote(secondary as HotelInfoPOICommentsGridActivity, primary as View, 1)
            }
        }
        return true
    }

    override fun onError(e: Throwable) {}

    override fun onSubscribe(disposable: u2.b_2) {}

    override fun onComplete() {}

    override fun onDataLoadingFinished() {}

    override fun onNext(d: Any?) {
        if ((primary as String) == "R_A") {
            val tokenResponse = (d as ResponseHolder).response as TokenHolder
            HotelInfoPreferences.storeToken(tokenResponse.token)
            HotelInfoPreferences.storeUserId(tokenResponse.userId)
            // A failure to schedule the worker is swallowed so login still routes to the next
            // screen.
            try {
                FirebaseService.enqueueWorker(SubscribeWorkerUserMessages::class.java)
            } catch (e: Exception) {
                e.toString()
            }

            if ((secondary as HotelInfoStartPageActivity).scanQrAfterLogin) {
                val intent = Intent((secondary as HotelInfoStartPageActivity), HotelInfoQRScanActivity::class.java)
                (secondary as HotelInfoStartPageActivity).startActivity(intent)
            } else if ((secondary as HotelInfoStartPageActivity).pendingCode.isNullOrEmpty()) {
                val downloadPartners = tokenResponse.downloadPartners
                if (downloadPartners != null && !downloadPartners.downloadPartnerHistory.isNullOrEmpty()) {
                    (secondary as HotelInfoStartPageActivity).showDownloadPartners(HotelInfoStartPageActivity.collectDownloadPartners(downloadPartners))
                }

                (secondary as HotelInfoStartPageActivity).showStartPage()
            } else {
                (secondary as HotelInfoStartPageActivity).handleCode((secondary as HotelInfoStartPageActivity).pendingCode)
            }
            (secondary as HotelInfoStartPageActivity).loginInProgress = false
        } else if ((primary as String) == "R_A_2") {
            val dataholder = (d as ResponseHolder).response as TokenHolder
            HotelInfoPreferences.storeToken(dataholder.token)
            HotelInfoPreferences.storeUserId(dataholder.userId)
            try {
                FirebaseService.enqueueWorker(SubscribeWorkerUserMessages::class.java)
            } catch (e: Exception) {
                e.toString()
            }

            val downloadPartners = dataholder.downloadPartners
            if (downloadPartners != null && !downloadPartners.downloadPartnerHistory.isNullOrEmpty()) {
                // The partner list is built only for its side effects here; a failure is logged so
                // the intro still starts and this activity still finishes.
                try {
                    HotelInfoStartPageActivity.collectDownloadPartners(downloadPartners)
                } catch (e: Exception) {
                    FileLogger.error("HotelInfoStartPageActivity", "Exception!!!", e)
                }

            }
            (secondary as HotelInfoStartPageActivity).startActivityByName(".AnimatedIntro2Activity", null)
            (secondary as HotelInfoStartPageActivity).overridePendingTransition(0, 2130771982)
            (secondary as HotelInfoStartPageActivity).finish()
        }
    }

    override fun toggleExpanded(item: ListItem) {
        val popup: DropdownPopup = secondary as DropdownPopup
        // Deselecting rescans the comments so the selection view stays visible while any item
        // remains selected; selecting always shows it.
        if (item.selected) {
            item.selected = false
            var f: Boolean
            val it = ((primary as ListItem).getComments() as ArrayList<*>).iterator()
            while (true) {
                if (!it.hasNext()) {
                    f = false
                    break
                }
                if ((it.next() as ListItem).selected) {
                    popup.selectionView.visibility = View.VISIBLE
                    f = true
                    break
                }
            }
            if (!f) {
                popup.selectionView.visibility = View.GONE
            }
        } else {
            item.selected = true
            popup.selectionView.visibility = View.VISIBLE
        }
        popup.adapter.notifyDataSetChanged()
        // The adapter is set again after notifyDataSetChanged, which makes the list view rebind
        // its rows.
        popup.listView.adapter = popup.adapter
    }

    override fun onPathCalculated(l: ArrayList<*>?, distance: Double, time: Long) {
        (secondary as RouteEditorPanel).showPath(primary as Way, l, distance, time)
        val activity = (secondary as RouteEditorPanel).context as FastMapActivity
        // Status 1 is reported only after the path has been drawn on the panel.
        activity.updateRouteStatus(1L, "")
    }

    override fun onPathCalculatedWithErrors() {}
}
