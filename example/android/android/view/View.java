/*
 * View class whose nested listener receives the clicked view in onClick.
 */
package android.view;

public class View {
    public interface OnClickListener {
        void onClick(View view);
    }
}
