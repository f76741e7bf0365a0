/*
 * Callback object that either launches a document launcher or, as a one-argument callback, exports
 * to a chosen Uri. invoke() with kind 0 launches with a file name built from a fixed prefix,
 * today's date and a .zip extension, and any other kind launches with a zip and a generic binary
 * MIME type. invoke(uri) passes the scope, context and picker state from the second constructor to
 * exportTo, so it needs that constructor, since the first leaves them null.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ZipExportAction implements Function0, Function1 {
    public final int kind;
    public final DocumentLauncher owner;
    public CoroutineScope scope;
    public Context context;
    public ImagePickerState pickerState;

    public ZipExportAction(DocumentLauncher owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /** Kind 15: the created document's callback, which writes the backup there. */
    public ZipExportAction(CoroutineScope scope, Context context, ImagePickerState pickerState, int kind) {
        this(null, kind);
        this.scope = scope;
        this.context = context;
        this.pickerState = pickerState;
    }

    @Override
    public final Object invoke(Object uri) {
        pickerState.exportTo(scope, context, (Uri) uri);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke() {
        int k = kind;
        Unit result = Unit.INSTANCE;
        DocumentLauncher launcher = owner;
        switch (k) {
            case 0: {
                // Locale.ROOT keeps the yyyy-MM-dd digits independent of the device locale.
                String formattedAt = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
                launcher.launch("almanach-" + formattedAt + ".zip");
                return result;
            }
            default: {
                String[] types = {"application/zip", "application/octet-stream"};
                launcher.launch(types);
                return result;
            }
        }
    }
}
