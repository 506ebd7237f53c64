package app.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.provider.DocumentsContract;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Paths of picked documents, as HomeScreen resolves them before opening a tool.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void downloadsPictureWithoutANumericIdIsSavedAsAFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // FileProvider keeps the folders of the first test that used it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The Downloads documents provider; Robolectric's MediaStore reads any of its documents
        // as a picture.
        ProviderInfo downloads = new ProviderInfo();
        downloads.authority = "com.android.providers.downloads.documents";
        downloads.packageName = "com.android.providers.downloads";
        downloads.name = "DownloadStorageProvider";
        shadowOf(context.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(context.getPackageManager()).addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));

        // The picture is saved, and that file is the path.
        assertTrue(FileUtils.getFilePath(context, DocumentsContract.buildDocumentUri(downloads.authority, "msf:13")).isFile());
    }
}
