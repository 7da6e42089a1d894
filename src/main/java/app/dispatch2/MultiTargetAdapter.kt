package app.dispatch2

import android.content.Context
import android.graphics.Canvas
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import location2.LocationTracker
import crashlog.FileLogger
import app.monitor.AppState
import app.prefs.PreferenceStore
import com.carrotsearch.hppc.predicates.IntObjectPredicate
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.navigation.NavigationView
import com.graphhopper.routing.AlternativeRouteEdgeCH
import com.graphhopper.routing.SPTEntry
import com.cyrotia.audioguide.ui.activities.FastMapActivity
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity
import java.lang.reflect.Type
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import org.apache.commons.lang3.Functions
import org.apache.commons.lang3.function.FailableCallable
import org.apache.commons.lang3.function.FailableSupplier
import org.apache.commons.lang3.reflect.TypeUtils
import org.apache.commons.lang3.reflect.Typed
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.select.NodeFilter
import org.jsoup.select.NodeVisitor

// One callback object shared by many call sites; kind selects the target type and the operation
class MultiTargetAdapter(val target: Any, val kind: Int) :
    SynchronizationGuard.CriticalSection<Any?>, AccessibilityViewCommand, CanvasCompat.CanvasOperation,
    IntObjectPredicate<Any?>, ActivityResultCallback<ActivityResult?>, Functions.FailableSupplier<Any?, Throwable>,
    Typed<Any?>, NodeVisitor, SupportSQLiteOpenHelper.Factory, FailableSupplier<Any?, Throwable> {

    // NodeVisitor and NodeFilter both declare head(Node, Int), so the filter is exposed separately
    val filter: NodeFilter
        get() = NodeFilter { node, depth -> Element.a(target as AtomicBoolean, node, depth) }

    /**
     * The target must be a StringBuilder; any other type throws ClassCastException.
     */
    override fun head(node: Node, depth: Int) {
        Element.c(target as StringBuilder, node, depth)
    }

    // Activity result callback; target is a FastMapActivity (kind 9) or a HotelInfoServicesActivity
    override fun onActivityResult(result: ActivityResult?) {
        // Kind 9 selects the FastMapActivity branch and every other kind is treated as
        // HotelInfoServicesActivity. The cast sits outside the try, so a wrong target type is not
        // caught.
        if (kind != 9) { // HotelInfoServicesActivity flow
            val ctx = target as HotelInfoServicesActivity
            try {
                // The order matters: with location off, only the region check runs. The GPS dialog
                // is shown while the "gps_popup_shown" preference has never been set, and it
                // replaces the check.
                if (!AppState.instance.isLocationEnabled()) {
                    ctx.checkLocation(ctx.pendingRegion)
                } else if (PreferenceStore.instance.getString2("gps_popup_shown") == null) {
                    ctx.showGpsDialog(ctx.pendingRegion)
                } else {
                    if (ctx.hasPermissions(arrayOf("android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION"))) {
                        // Updates start only when both fine and coarse location permissions are
                        // granted. The check below runs either way.
                        LocationTracker.instance.startUpdates(60000L)
                    }
                    ctx.checkLocation(ctx.pendingRegion)
                }
            } catch (e: Exception) {
                // Any failure still ends in checkLocation, so the region flow never stops here.
                FileLogger.logErrorWithThrowable("HotelInfoServicesActivity", "Exception!!!", e)
                ctx.checkLocation(ctx.pendingRegion)
            }
        } else { // FastMapActivity flow
            val ctx = target as FastMapActivity
            try {
                if (!AppState.instance.isLocationEnabled()) {
                    ctx.checkLocation(ctx.pendingRegion)
                } else if (PreferenceStore.instance.getString2("gps_popup_shown") == null) {
                    ctx.showGpsDialog(ctx.pendingRegion)
                } else {
                    // Unlike the hotel flow, this branch never starts location updates.
                    ctx.checkLocation(ctx.pendingRegion)
                }
            } catch (e: Exception) {
                FileLogger.logErrorWithThrowable("FastMapActivity", "Exception!!!", e)
                ctx.checkLocation(ctx.pendingRegion)
            }
        }
    }

    /**
     * A null or non-SPTEntry value fails the cast and throws.
     */
    override fun apply(key: Int, value: Any?): Boolean {
        return AlternativeRouteEdgeCH.g(target as HashMap<*, *>, key, value as SPTEntry)
    }

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val context = target as Context
        val callback = configuration.callback
        val name = configuration.name
        // A no-backup database needs a file, so a null (in-memory) or empty name is rejected.
        if (name == null || name.length == 0) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }
        // Name and callback are kept, while the no-backup directory and data loss on recovery are
        // always forced on.
        return FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration(
                context, name, callback,
                useNoBackupDirectory = true,
                allowDataLossOnRecovery = true
            )
        )
    }

    override fun execute(): Any? {
        // Only kinds 1 to 3 are matched; any other kind is treated as a WorkInitializer.
        return when (kind) {
            1 -> (target as EventStore).cleanUp()
            2 -> (target as ClientHealthMetricsStore).loadClientMetrics()
            3 -> Uploader.c(target as Uploader)
            else -> WorkInitializer.a(target as WorkInitializer)
        }
    }

    override fun get(): Any? {
        return when (kind) {
            // Kind 11 expects the older Functions.FailableCallable and every other kind the
            // function-package one. Any Throwable from call() passes through.
            11 -> (target as Functions.FailableCallable<*, *>).call()
            else -> (target as FailableCallable<*, *>).call()
        }
    }

    override fun getType(): Type {
        return TypeUtils.a(target as Type)
    }

    /**
     * The command arguments are ignored.
     */
    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        return BottomSheetDragHandleView.c(target as BottomSheetDragHandleView, view)
    }

    override fun run(canvas: Canvas) {
        // Kind 6 draws the MaskableFrameLayout; any other kind is treated as NavigationView.
        when (kind) {
            6 -> MaskableFrameLayout.b(target as MaskableFrameLayout, canvas)
            else -> NavigationView.a(target as NavigationView, canvas)
        }
    }
}
