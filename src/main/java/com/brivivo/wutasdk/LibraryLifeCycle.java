/*
 * Shared lifecycle base for the native SDK. start copies a face model and the native library
 * matching the device ABI from assets into app storage, loads the library, then starts the native
 * bridge. resume, pause and destroy pass calls on to the resource helper and the native bridge,
 * and only afterwards run the subclass hooks. The started flag enforces call order: resume before
 * start falls through to start, while pause and destroy do nothing until start has succeeded.
 */
package com.brivivo.wutasdk;

import android.content.Context;
import android.os.Build;

import com.brivivo.wutasdk.asset.AssetCopier;
import com.brivivo.wutasdk.jni.NativeBridge;
import com.brivivo.wutasdk.resource.ResourceHelper2;
import com.brivivo.wutasdk.util.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * 动态库生命周期
 */

abstract class LibraryLifeCycle implements WTSDKLifeCycle {

    final ModuleManager manager = ModuleManager.INSTANCE;
    private final ResourceHelper2 helper = ResourceHelper2.INSTANCE;

    private boolean started = false;
    private boolean libLoaded = false;
    private WeakReference contextRef;
    private LoadState loadState = LoadState.INSTANCE;

    /**
     * Picks the best packaged ABI the device can run. An arm64-v8a device tries arm64-v8a, then
     * armeabi-v7a, then armeabi; an armeabi-v7a device tries v7a and then armeabi. An empty string
     * means nothing fits: for example, device arm64-v8a with only armeabi-v7a packaged returns
     * armeabi-v7a.
     */
    private String selectAbi(final List<String> abis, final String abi) {
        List<String> lst = Arrays.asList("arm64-v8a", "armeabi-v7a", "armeabi");
        if ("arm64-v8a".equals(abi)) {
            return abis.contains(lst.get(0)) ? lst.get(0) :
                    (abis.contains(lst.get(1)) ? lst.get(1) : (abis.contains(lst.get(2)) ? lst.get(2) : ""));
        }else if("armeabi-v7a".equals(abi)){
           return abis.contains(lst.get(1)) ? lst.get(1) :
                    (abis.contains(lst.get(2)) ? lst.get(2) : "");
        }else if("armeabi".equals(abi) && abis.contains(lst.get(2))){
            return lst.get(2);
        }
        return "";
    }

    void onStart() {
    }

    void onResume(Context context) {
    }

    void onPause() {
    }

    void onDestroy() {
    }

    @Override
    public final void start(Context context, int[] flags) {
        // Repeated calls return early, so the library is loaded and the bridge started only once
        // per started period.
        if (started) {
            return;
        }
        contextRef = new WeakReference<>(context);

        try{
            // libLoaded is never cleared, so a start after destroy skips copying and System.load.
            if(!libLoaded){

                final Context ct = context;
                // The library directory is localLibs, placed next to the files directory inside
                // the app's data directory.
                final File appCacheFile = new File(ct.getFilesDir().getParent(), "localLibs");
                if(!appCacheFile.isDirectory() && !appCacheFile.mkdirs()){
                    throw new IllegalStateException("Load WuTa library failed!");
                }

                final File modelBinFile = new File(appCacheFile, "model.bin");
                final File libFile = new File(appCacheFile, "libwutasdk.so");
                // The subfolder names under assets/libs give the list of packaged ABIs.
                final List<String> userAbis = Arrays.asList(ct.getAssets().list("libs"));
                String currentAbi = this.selectAbi(userAbis, Build.CPU_ABI);
                if(!currentAbi.isEmpty()){
                    String modelAsset = "face/model.bin";
                    AssetCopier.copy(ct, modelAsset, modelBinFile);
                    String libAsset = "libs/" + currentAbi + "/libwutasdk.so";
                    AssetCopier.copy(ct, libAsset, libFile);
                    String loadingMessage = "Loading Library: ABI: " + currentAbi + ", " + libFile.getName();
                    LogUtil.log(loadingMessage);
                    // The copied file is loaded by its absolute path, which System.load requires.
                    System.load(libFile.getAbsolutePath());
                }else{
                    throw new Exception("Unsupported cpu arch");
                }
                libLoaded = true;
            }
        }catch (Exception e){
            // Any failure is rethrown unchecked with its message through sneakyThrow. started
            // stays false, so a later call tries again.
            throw sneakyThrow(new Exception("Load WuTa Library Failed!: " + e.getMessage()));
        }
        // started is set only after loading has succeeded.
        started = true;
        loadState.update();
        manager.attach(context);
        NativeBridge.start(context, flags);
        onStart();
    }

    @Override
    public final void resume(Context context, int[] flags) {
        // A resume before any start runs start and swallows its failure, then returns without
        // running the resume hooks.
        if (!started) {
            try {
                start(context, flags);
            }catch(Exception e){
                e.printStackTrace();
            }
            return;
        }
        // The previous weak reference is cleared and replaced with the latest context.
        if(contextRef != null) {
            contextRef.clear();
        }
        contextRef = new WeakReference<>(context);

        helper.resume(context);
        loadState.update();
        manager.attach(context);
        NativeBridge.resume(context);
        onResume(context);
    }


    @Override
    public final void pause() {
        if(!started){
            return;
        }
        helper.pause();
        NativeBridge.pause();
        onPause();
    }

    @Override
    public final void destroy() {
        if (!started) {
            return;
        }
        // started is cleared first, so a later start runs again. The onDestroy hook runs before
        // the native bridge is destroyed.
        started = false;
        if(contextRef != null) {
            contextRef.clear();
        }
        contextRef = null;
        onDestroy();
        NativeBridge.destroy();
    }

    // 不声明受检异常而抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable T is erased, so a checked exception escapes without being
        // declared. The RuntimeException return type lets callers write throw sneakyThrow(...),
        // and the method never returns normally.
        throw (T) thrown;
    }
}
