// Stand-in for the support library's RecyclerView: only the label it adds to exception messages.
package androidx.recyclerview.widget;

public class RecyclerView {

    public String exceptionLabel() {
        return " " + super.toString();
    }
}
