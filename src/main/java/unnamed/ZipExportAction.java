package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ZipExportAction implements ContentLambda {
    public final int kind;
    public final DocumentLauncher owner;

    public ZipExportAction(DocumentLauncher owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        int k = kind;
        CoroutineSingletons result = CoroutineSingletons.INSTANCE;
        DocumentLauncher launcher = owner;
        switch (k) {
            case 0: {
                String formattedAt = new SimpleDateFormat("", Locale.ROOT).format(new Date());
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
