package com.pelvonor.chat.modules.dynamic;

import static com.pelvonor.chat.modules.dynamic.DynamicTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.dynamic.activity.DynamicActivity;
import com.pelvonor.chat.modules.dynamic.activity.DynamicEditActivity;
import com.pelvonor.chat.modules.imagepicker.ImagePicker;
import com.pelvonor.chat.modules.imagepicker.ImagePickerActivity;
import com.quezhao.huakui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Posting: the post button opens the picker, the picked photo comes into the editor with the zones
 * to choose from. The upload itself goes to the OSS host, which can't be reached here, so the test
 * stops where the app hands the file over.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicEditTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    @Test
    public void pickedPhotoComesIntoTheEditor() {
        AppTestSupport.signIn(10003, "seed-token-10003", 2);
        MyApplication.flag = 0; // the app was started through the splash screen
        DynamicActivity mine = Robolectric.buildActivity(DynamicActivity.class).setup().get();
        mine.findViewById(R.id.topBarRightBtn).performClick();
        Intent toPicker = AppTestSupport.waitForStarted(mine);
        assertEquals(ImagePickerActivity.class.getName(), toPicker.getComponent().getClassName());

        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, toPicker).setup().get();
        Uri photo = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADCIM%2Fsea.jpg");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        Intent chooser = AppTestSupport.waitForStarted(picker);
        Shadows.shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        Intent toEditor = AppTestSupport.waitForStarted(mine);
        assertEquals(DynamicEditActivity.class.getName(), toEditor.getComponent().getClassName());
        assertTrue(toEditor.getBooleanExtra(DynamicEditActivity.HAS_IMG, false));
        assertEquals(3, new File(ImagePicker.getInstance().getImageModels().get(0).getFilterPath()).length());

        DynamicEditActivity editor = Robolectric.buildActivity(DynamicEditActivity.class, toEditor).setup().get();
        RecyclerView photos = editor.findViewById(R.id.image_grid_view);
        AppTestSupport.waitUntil(() -> photos.getChildCount() == 1);
        AppTestSupport.waitUntil(() -> findText(editor.getWindow().getDecorView(), "才艺") != null);
    }
}
