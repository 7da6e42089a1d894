// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding is not served
// here). Only the type is used (a cast in app/hotels/adapters/ClickHandler); no members are called.
package androidx.viewbinding;

public interface ViewBinding {
}
