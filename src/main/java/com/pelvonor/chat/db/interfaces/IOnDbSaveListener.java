package com.pelvonor.chat.db.interfaces;

/**
 * Told when an asynchronous Realm write of ChatRepository has been committed or has failed.
 */
public interface IOnDbSaveListener {
    void saveSuccess();

    void savFail();
}
