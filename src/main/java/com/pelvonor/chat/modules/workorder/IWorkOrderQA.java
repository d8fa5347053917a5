package com.pelvonor.chat.modules.workorder;

import com.pizidea.imagepicker.AndroidImagePicker;

/**
 * What the photo grid of the question page asks of the page that holds it.
 */
public interface IWorkOrderQA {
    void updateImages();

    boolean getIsSending();

    AndroidImagePicker.OnImagePickCompleteListener getListener();
}
