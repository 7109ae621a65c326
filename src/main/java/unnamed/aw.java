/*
 * An abstract base for a fragment host that holds the activity, context and handler it runs with,
 * and keeps a map from string ids to bd objects. Most overridable hooks are no-ops or return fixed
 * answers, and subclasses must supply g(). The final methods manage the map. The lookup creates
 * the map lazily and, when asked, a new bd bound to this host. b(String) and h() call g() on each
 * bd whose f flag is false and remove it from the map.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import java.io.PrintWriter;

/**
 * Integration points with the Fragment host.
 */
public abstract class aw<E> extends au {
  public di<String, bc> g;
  public boolean h;
  public bd i;
  public boolean j;
  public boolean k;
  public final ay f = new ay();
  public final Activity b;
  public final Context c;
  final Handler d;
  final int e;

  /**
   * The field e is always 0, so f() returns 0 unless a subclass overrides f().
   */
  private aw(Activity activity, Context context, Handler handler) {
    this.b = activity;
    this.c = context;
    this.d = handler;
    this.e = 0;
  }

  public aw(FragmentActivity activity) {
      // The FragmentActivity serves as both the activity and the context, and its handler is
      // reused.
      this(activity /* activity */, activity /* context */, activity.mHandler);
  }

  public void a(String prefix, PrintWriter writer, String[] args) {
  }

  public boolean b() {
      return true;
  }

  public LayoutInflater c() {
      return (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public void d() {
  }

  public void a(Fragment fragment, Intent intent, int requestCode, Bundle bundle) {
      // Only -1 is accepted; any other request code throws before any activity is started.
      if (requestCode != -1) {
          throw new IllegalStateException("Starting activity with a requestCode "
                  + "requires a FragmentActivity host");
      }
      c.startActivity(intent);
  }

  public void a(Fragment fragment, String[] permissions, int requestCode) {
  }

  public boolean a(String permission) {
    return false;
  }

  public boolean e() {
    return true;
  }

  public int f() {
    return e;
  }

  @Override
  public View a(int id) {
    return null;
  }

  @Override
  public boolean a() {
    return true;
  }

  // Drops the loader manager for the given id unless it is retained.
  final void b(String who) {
    // A missing map, an unknown id, or an entry with f set leaves everything unchanged.
    if (g != null) {
      bd lm = (bd) g.get(who);
      if (lm != null && !lm.f) {
        lm.g();
        g.remove(who);
      }
    }
  }

  public void a(Fragment fragment) {
  }

  // Looks up the loader manager for the given id, creating it if asked to.
  public final bd a(String who, boolean started, boolean create) {
      if (g == null) {
          g = new di<String, bc>();
      }
      bd lm = (bd) g.get(who);
      if (lm == null) {
          if (create) {
              lm = new bd(who, this, started);
              g.put(who, lm);
          }
      } else {
          // An existing entry has its g field reset to this host, even when create is false.
          lm.g = this;
      }
      return lm;
  }

  // Returns the loader managers when any is retained, otherwise null.
  public final di<String, bc> h() {
    boolean retain = false;
    if (g != null) {
        final int N = g.size();
        bd[] loaders = new bd[N];
        // Entries are copied into an array first, because removing from g during the loop would
        // shift the indices being read.
        for (int i=N-1; i>=0; i--) {
            loaders[i] = (bd) g.c(i);
        }
        for (int i=0; i<N; i++) {
            bd lm = loaders[i];
            if (lm.f) {
                retain = true;
            } else {
                lm.g();
                g.remove(lm.d);
            }
        }
    }
    // Example: with two entries where only one has f set, the other has g() called and is removed,
    // and the map holding the remaining entry is returned. If no entry has f set, every entry is
    // removed and null is returned.
    if (retain) {
        return g;
    }
    return null;
  }

  public abstract E g();
}
