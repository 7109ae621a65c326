/*
 * Holds one Picasso image-load request together with a weakly held target, the error fallback, the
 * target's size and progress flags. Subclasses decide how a finished bitmap or a failure reaches
 * the target through complete and error. The target is reached only through getTarget, which
 * yields null once the target has been collected or when none was given.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

abstract class Action<T> {
    final Picasso picasso;
    final Request request;
    final WeakReference<T> target;
    final boolean noFade;
    final int targetWidth;
    final int targetHeight;
    final int errorResId;
    final Drawable errorDrawable;
    final String key;
    final Object tag;

    boolean retrying;
    boolean completed;

    Action(final Picasso picasso, final T target, final Request request, final int targetWidth,
            final int targetHeight, final int errorResId, final Drawable errorDrawable, final String key,
            final Object tag, final boolean noFade) {
        this.picasso = picasso;
        this.request = request;
        // The reference carries this action. Picasso's referenceQueue is package-private, so it is
        // registered on no queue.
        this.target = target == null ? null : new ActionReference<>(this, target,
                null);
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.noFade = noFade;
        this.errorResId = errorResId;
        this.errorDrawable = errorDrawable;
        this.key = key;
        // With no tag supplied the action tags itself, so tag is never null.
        this.tag = (tag != null ? tag : this);
    }

    abstract void complete(Bitmap result, Picasso.LoadedFrom from);

    abstract void error();

    void markCompleted() {
        completed = true;
    }

    /**
     * Returns null both when the action was built without a target and when the weak reference has
     * been cleared.
     */
    final T getTarget() {
        return target == null ? null : target.get();
    }

    static final class ActionReference<M> extends WeakReference<M> {
        final Action action;

        public ActionReference(final Action action, final M referent, final ReferenceQueue<? super M> q) {
            super(referent, q);
            this.action = action;
        }
    }
}
