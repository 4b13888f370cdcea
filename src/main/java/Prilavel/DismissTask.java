/*
 * Closes a MessageDialog automatically once its timer delay runs out. MessageDialog.show creates
 * one of these and schedules it on the dialog's Timer. When the task fires, run reads the dialog's
 * owner code and target through MessageDialog's static accessors and calls that owner's own close
 * method. It then calls dismiss, so the dialog drops the task and repaints its owner.
 */
package Prilavel;

import java.util.TimerTask;

final class DismissTask extends TimerTask {
   private final MessageDialog owner;

   /**
    * Runs on the Timer's background thread after the delay passed to show, and only once, since a
    * scheduled TimerTask cannot be rescheduled.
    */
   public final void run() {
      // The owner code picks the cast, so a target whose class does not match its code throws
      // ClassCastException here; codes without a case, such as 15, go straight to dismiss.
      switch(MessageDialog.getOwnerType(this.owner)) {
      case 9:
         ((QuranCanvas)MessageDialog.getTarget(this.owner)).hideAlert();
         break;
      case 10:
         ((TextInputCanvas)MessageDialog.getTarget(this.owner)).closeMessage();
         break;
      case 11:
         ((ReaderCanvas2)MessageDialog.getTarget(this.owner)).hideAlert();
         break;
      case 13:
         ((ExerciseCanvas)MessageDialog.getTarget(this.owner)).dismissOverlay();
         break;
      case 14:
         ((InfoScreen)MessageDialog.getTarget(this.owner)).closeOverlay();
         break;
      case 16:
         ((ToolScreen)MessageDialog.getTarget(this.owner)).closeDialog();
         break;
      case 17:
         ((TrackListCanvas)MessageDialog.getTarget(this.owner)).closePopup();
         break;
      case 18:
         ((DialogPanel)MessageDialog.getTarget(this.owner)).closeDialog();
         break;
      case 19:
         ((TextSelectionCanvas)MessageDialog.getTarget(this.owner)).dismissOverlay();
         break;
      case 20:
         ((TextSelectCanvas)MessageDialog.getTarget(this.owner)).closeDialog();
         break;
      case 21:
         ((VerseCanvas)MessageDialog.getTarget(this.owner)).closeMessage();
         break;
      case 22:
         ((ExerciseCanvas2)MessageDialog.getTarget(this.owner)).showRandomExercise();
         break;
      case 23:
         ((ReaderCanvas)MessageDialog.getTarget(this.owner)).hideOverlay();
         break;
      case 24:
         ((MainCanvas)MessageDialog.getTarget(this.owner)).hideDialog();
         break;
      default:
         break;
      }

      // Called after the owner-specific close so the dialog clears its task field, letting a later
      // show schedule a new one, and repaints the owner.
      this.owner.dismiss();
   }

   public DismissTask(MessageDialog owner) {
      this.owner = owner;
   }
}
