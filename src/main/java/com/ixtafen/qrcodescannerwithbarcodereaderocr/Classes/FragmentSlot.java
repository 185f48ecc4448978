/*
 * Holds a slot that is either empty (state -1) or filled (state 0), with the name stored in the
 * first element of a one-element array. select fills the slot only when it is empty, and clear
 * empties it only when it is filled, while set writes any state and name without checks. getName
 * returns the stored name only in state 0 and "-" otherwise.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr.Classes;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentSlot {
   private int state;
   private String[] names;
   public final int getState() {
      return this.state;
   }

   public final String[] getNames() {
      return this.names;
   }

   public final String getName() {
      return this.state == 0 ? this.names[0] : "-";
   }
   public final void clear() {
      // Any state other than 0 is left unchanged, including values written through set. The stored
      // name is kept after clearing, so getNames still returns it while getName reports "-".
      if (this.state != -1) {
         switch (this.state) {
            case 0:
               this.state = -1;

               return;
            default:
         }
      }
   }
   public final void select(final String name) {
      Intrinsics.checkNotNullParameter(name, "name");
      // Calling select on a filled slot does nothing, so the first name chosen stays until clear
      // runs.
      if (this.state != 0) {
         switch (this.state) {
            case -1:
               this.state = 0;
               this.names[0] = name;
               return;
            default:
         }
      }
   }
   public final void set(int state, String name) {
      Intrinsics.checkNotNullParameter(name, "name");
      this.state = state;
      this.names[0] = name;
   }

   public FragmentSlot() {
      String[] initial = new String[1];

      for(int i = 0; i < 1; ++i) {
         initial[i] = "-";
      }

      this.names = initial;
      this.state = -1;
   }
}
