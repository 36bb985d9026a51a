/*
 * Holds the inputs for one view inflation: the tag name, the context, an optional attribute set
 * and parent, and a fallback view creator. Instances are immutable value objects. equals, hashCode
 * and toString all cover the same five fields, so two requests built from the same inputs compare
 * equal and hash alike.
 */
package view.inflate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.github.inflationx.viewpump.FallbackViewCreator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class InflateRequest {

  private final String name;
  private final Context context;
  private final AttributeSet attrs;
  private final View parent;
  private final FallbackViewCreator fallbackViewCreator;

  public InflateRequest(String name, Context context, AttributeSet attrs, View parent,
      FallbackViewCreator fallbackViewCreator) {
    // Name, context and fallback creator are rejected when null; attrs and parent may be null.
    Intrinsics.checkParameterIsNotNull(name, "name");
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(fallbackViewCreator, "fallbackViewCreator");
    this.name = name;
    this.context = context;
    this.attrs = attrs;
    this.parent = parent;
    this.fallbackViewCreator = fallbackViewCreator;
  }

  public final AttributeSet getAttrs() {
    return attrs;
  }

  public final Context getContext() {
    return context;
  }

  public final FallbackViewCreator getFallbackViewCreator() {
    return fallbackViewCreator;
  }

  public final String getName() {
    return name;
  }

  public final View getParent() {
    return parent;
  }

  /**
   * The bit mask in i replaces arguments with null: bit 4 clears attrs and bit 8 clears parent. So
   * i = 12 yields a request with neither, whatever was passed. Other bits and the marker are not
   * read.
   */
  public InflateRequest(String str, Context context, AttributeSet attributeSet, View view, FallbackViewCreator creator, int i, DefaultConstructorMarker marker) {
    this(str, context, (i & 4) != 0 ? null : attributeSet, (i & 8) != 0 ? null : view, creator);
  }

  public boolean equals(Object obj) {
    // The same instance returns true at once. Otherwise every field is compared with the null-safe
    // Intrinsics.areEqual, so two null parents count as equal.
    if (this != obj) {
      if (obj instanceof InflateRequest) {
        InflateRequest inflateRequest = (InflateRequest) obj;
        if (Intrinsics.areEqual(this.name, inflateRequest.name) && Intrinsics.areEqual(this.context, inflateRequest.context) && Intrinsics.areEqual(this.attrs, inflateRequest.attrs) && Intrinsics.areEqual(this.parent, inflateRequest.parent) && Intrinsics.areEqual(this.fallbackViewCreator, inflateRequest.fallbackViewCreator)) {
          return true;
        }
        return false;
      }
      return false;
    }
    return true;
  }

  public int hashCode() {
    String str = this.name;
    int i = 0;
    // Folds the fields in order with multiplier 31, using 0 for null. For example, a name hashing
    // to 1 with every other hash 0 gives 1 × 31⁴ = 923521.
    int hashCode = (str != null ? str.hashCode() : 0) * 31;
    Context context = this.context;
    int hashCode2 = (hashCode + (context != null ? context.hashCode() : 0)) * 31;
    AttributeSet attributeSet = this.attrs;
    int hashCode3 = (hashCode2 + (attributeSet != null ? attributeSet.hashCode() : 0)) * 31;
    View view = this.parent;
    int hashCode4 = (hashCode3 + (view != null ? view.hashCode() : 0)) * 31;
    FallbackViewCreator creator = this.fallbackViewCreator;
    if (creator != null) {
      i = creator.hashCode();
    }
    return hashCode4 + i;
  }

  public String toString() {
    return "InflateRequest(name=" + this.name + ", context=" + this.context + ", attrs=" + this.attrs + ", parent=" + this.parent + ", fallbackViewCreator=" + this.fallbackViewCreator + ")";
  }
}
