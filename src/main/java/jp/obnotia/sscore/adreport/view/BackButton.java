package jp.obnotia.sscore.adreport.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * The toolbar's "<" button. Each level opened adds the event that shows it again; a tap leaves the
 * shown level and runs the event of the level before. It is hidden on the first level.
 */
final class BackButton extends TextView {
  @NonNull public final ArrayList<Runnable> backEvents = new ArrayList<>();

  public BackButton(@NonNull Context context, float density) {
    super(context);
    this.setText("<");
    this.setTextSize(20);
    this.setTextColor(Color.GRAY);
    this.setGravity(Gravity.CENTER);
    this.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
    this.setOnClickListener(v -> this.back());
    this.setVisibility(View.INVISIBLE);
  }

  public void addBackEvent(@NonNull Runnable event) {
    this.backEvents.add(event);
    this.setVisibility(this.backEvents.size() > 1 ? View.VISIBLE : View.INVISIBLE);
  }

  private void back() {
    if (this.backEvents.size() < 2) {
      return;
    }
    this.backEvents.remove(this.backEvents.size() - 1);
    this.setVisibility(this.backEvents.size() > 1 ? View.VISIBLE : View.INVISIBLE);
    this.backEvents.get(this.backEvents.size() - 1).run();
  }
}
