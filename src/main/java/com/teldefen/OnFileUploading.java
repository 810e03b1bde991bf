package com.teldefen;

/**
 * Told by the background upload how it goes: the number of files it starts with, then that all are
 * uploaded, or that one failed.
 */
public interface OnFileUploading {
    void OnFileUploadStart(String count);

    void OnFileUploaded();

    void OnFileUploadError();
}
