/*
 * Applies a facial feature change on a worker thread in up to two stages and reports to a
 * listener. First the feature chosen by featureType (0 face, 1 eye, 3 eyebrow, 4 nose) is reset
 * from the reference bitmap. In local-only mode, set by the four-argument constructor, that reset
 * result is the final answer. Otherwise the reset result, or the untouched input when the reset
 * gave nothing, goes with the template's material to the engine's matching change call, and its
 * timing is recorded per type. Exceptions end in onFailure, and running out of memory ends in
 * onError.
 */
package com.velderex.facewin.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.datas.models.TemplateObject;
import com.velderex.facewin.repository.Analytics;
import com.velderex.facewin.repository.TemplateCache;

public class FeatureThread extends Thread {
    Context appContext;
    FeatureListener listener;
    Bitmap inputBitmap, referenceBitmap;
    TemplateObject template;
    int featureType;
    /**
     * True only with the four-argument constructor, which leaves template null.
     */
    boolean localOnly = false;

    public FeatureThread(Context c, Bitmap b, Bitmap ref, int t) {
        super();

        appContext = c.getApplicationContext();
        inputBitmap = b;
        referenceBitmap = ref;
        featureType = t;
        localOnly = true;
    }

    public FeatureThread(Context c, Bitmap b, Bitmap ref, int t, TemplateObject template) {
        super();

        appContext = c.getApplicationContext();
        inputBitmap = b;
        referenceBitmap = ref;
        featureType = t;
        this.template = template;
        localOnly = false;
    }

    public void setListener(FeatureListener l) {
        listener = l;
    }

    @Override
    public void run() {
        super.run();

        // localReplaced stays null for any featureType other than 0, 1, 3 or 4, because the switch
        // has no default.
        Bitmap localReplaced = null, modified;
        try {
            // reset the feature from the reference image
            try {
                switch (featureType) {
                    case 0: {
                        localReplaced =  FaceChangeInterface.ResetFace(inputBitmap, referenceBitmap);
                        break;
                    }
                    case 1: {
                        localReplaced =  FaceChangeInterface.ResetEye(inputBitmap, referenceBitmap);
                        break;
                    }
                    case 3: {
                        localReplaced =  FaceChangeInterface.ResetEyebrow(inputBitmap, referenceBitmap);
                        break;
                    }
                    case 4: {
                        localReplaced =  FaceChangeInterface.ResetNose(inputBitmap, referenceBitmap);
                        break;
                    }
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onFailure();
                }

                e.printStackTrace();
                return;
            }

            // Local-only mode cannot go on without a reset result.
            if (localReplaced == null && localOnly) {
                if (listener != null) {
                    listener.onFailure();
                }
                return;
            }

            // The four-argument constructor never sets template, so a successful local-only run
            // finishes here with a null href.
            if (template == null && localOnly) {
                if (listener != null) {
                    listener.onSuccess(localReplaced, null);
                }
                return;
            }

            // In template mode the five-argument constructor must have received a non-null
            // template, since it is dereferenced here.
            String file = template.getMaterial().getUrl();

            // now we may proceed with the template
            if (localReplaced != null) {
                inputBitmap = localReplaced;
            }

            // check template file presence
            String templatePath = TemplateCache.findImagePath(appContext, file);
            if (templatePath == null) {
                if (listener != null) {
                    listener.onFailure();
                }
            } else {
                float start = ((float)SystemClock.elapsedRealtime()) / 1000.0f;

                long templateId = template.getId();
                // Template use is counted before processing, so failed runs are counted too.
                Analytics.trackTempUse(appContext, templateId);

                // process the image
                try {
                    switch (featureType) {
                        case 0: {
                            modified =  FaceChangeInterface.ChangeFace(templatePath, inputBitmap);
                            break;
                        }
                        case 1: {
                            modified =  FaceChangeInterface.ChangeEye(templatePath, inputBitmap);
                            break;
                        }
                        case 3: {
                            modified =  FaceChangeInterface.ChangeEyebrow(templatePath, inputBitmap);
                            break;
                        }
                        case 4: {
                            modified =  FaceChangeInterface.ChangeNose(templatePath, inputBitmap);
                            break;
                        }
                        default:
                            // Unsupported types produce null and end in onFailure below.
                            modified = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailure();
                    }
                    return;
                }

                if (modified != null) {
                    // Duration in seconds, e.g. start 20.0 and now 21.25 gives 1.25. It is logged
                    // only for a non-null result, with one analytics call per feature type.
                    float duration = ((float) SystemClock.elapsedRealtime()) / 1000f - start;
                    switch (featureType) {
                        case 0: {
                            Analytics.trackLegacyClick(appContext, template.getTitle(), templateId, duration);
                            break;
                        }
                        case 1: {
                            Analytics.trackLegacyDownload(appContext, template.getTitle(), templateId, duration);
                            break;
                        }
                        case 3: {
                            Analytics.trackLegacyView(appContext, template.getTitle(), templateId, duration);
                            break;
                        }
                        case 4: {
                            Analytics.trackLegacyUse(appContext, template.getTitle(), templateId, duration);
                            break;
                        }
                    }

                    if (listener != null) {
                        listener.onSuccess(modified, template.getExpand());
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
            if (listener != null) {
                listener.onError();
            }
        }
    }

    /**
     * Called on this worker thread. onSuccess gets the final bitmap and the template's expand
     * value, or null for the value in local-only mode.
     */
    public interface FeatureListener {
        void onFailure();
        void onSuccess(Bitmap result, String href);
        void onError();
    }
}
