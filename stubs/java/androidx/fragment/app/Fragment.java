// Stand-in for the support library's Fragment, which TextHelper only renders as text.
package androidx.fragment.app;

public class Fragment {
}
