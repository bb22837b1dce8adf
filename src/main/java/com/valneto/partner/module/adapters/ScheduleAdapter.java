/*
 * Shows scheduled rides as RecyclerView rows and turns each button tap into a confirmed call on
 * the static ScheduleRidesFragment.scheduleInterface. onBindViewHolder fills a recycled
 * ItemViewHolder from the ScheduleData at that position: the date goes through getDate and a
 * display format, and the integer car type and status become labels. Each of the four buttons
 * opens the same non-cancelable two-button dialog. Its OK button passes the holder's current
 * adapter position to acceptRequest, rejectRequest, startRequest or cancelRequest. The status also
 * picks which button group the row shows: accept/reject for status 0, start/cancel otherwise.
 */
package com.valneto.partner.module.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneto.partner.R;
import com.valneto.partner.contants.Data;
import com.valneto.partner.models.ScheduleData;
import com.valneto.partner.module.fragments.ScheduleRidesFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rmn.androidscreenlibrary.ASSL;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ItemViewHolder> {

    /**
     * Holds the caller's list itself, since the constructor assigns the reference and replaces the
     * empty list created here. Whoever else holds that list changes these rows, and RecyclerView
     * sees the change only after a notify call.
     */
    public ArrayList<ScheduleData> mScheduleDataArrayList = new ArrayList<>();
    Context mContext;

    public ScheduleAdapter(Context mContext, ArrayList<ScheduleData> mScheduleDataArrayList) {
        this.mContext = mContext;
        this.mScheduleDataArrayList = mScheduleDataArrayList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing false for attachToRoot leaves attaching the row to RecyclerView, while the
        // parent's layout params still apply to the inflated root.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_schedule_ride, viewGroup, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        // Fonts are set on every bind, not once in the holder, so each bind pays for the
        // Data.getFontMedium calls.
        holder.mDateOfScheduleTv.setTypeface(Data.getFontMedium(mContext));
        holder.mScheduleStatusTv.setTypeface(Data.getFontMedium(mContext));
        holder.mBtnAccept.setTypeface(Data.getFontMedium(mContext));
        holder.mBtnReject.setTypeface(Data.getFontMedium(mContext));
        holder.mBtnCancel.setTypeface(Data.getFontMedium(mContext));
        holder.mUserNameSched.setTypeface(Data.getFontMedium(mContext));
        holder.txtPickup.setTypeface(Data.getFontMedium(mContext));

        // For example, 2021-03-05T14:30:00.000Z parsed by getDate prints as "05 Mar, 2021 at 02:30
        // PM". The month name and AM/PM marker follow the device's default locale.
        SimpleDateFormat output = new SimpleDateFormat("dd MMM, yyyy 'at' hh:mm a");
        // getDate returns null when the string is missing or does not match its pattern; the
        // string is then shown as it came.
        Date date = getDate(mScheduleDataArrayList.get(position).getDate());
        holder.mDateOfScheduleTv.setText(date == null ? mScheduleDataArrayList.get(position).getDate() : output.format(date));

        holder.mPickupLocationTv.setText(mScheduleDataArrayList.get(position).getPickupLocation());
        holder.mDropLocationTv.setText(mScheduleDataArrayList.get(position).getDropLocation());
        holder.mUserNameSched.setText(mScheduleDataArrayList.get(position).getUserName());

        // Values outside 0 to 3 match no case, so the text view keeps whatever it already held.
        // When the holder is reused, that is the text from the row it showed before.
        switch (mScheduleDataArrayList.get(position).getCarType()) {
            case 0:
                holder.mCarTypeTv.setText("QS");

                break;
            case 1:
                holder.mCarTypeTv.setText("QLE");

                break;
            case 2:
                holder.mCarTypeTv.setText("LUXE");

                break;
            case 3:
                holder.mCarTypeTv.setText("GRANDE");

                break;
        }

        // As with car type, a status other than 0 to 3 leaves the previous label in place. The
        // visibility block at the end of this method treats every nonzero status alike.
        switch (mScheduleDataArrayList.get(position).getStatus()) {
            case 0:
                holder.mScheduleStatusTv.setText("Processed");
                break;

            case 1:
                holder.mScheduleStatusTv.setText("Accepted");
                break;

            case 2:
                holder.mScheduleStatusTv.setText("Rejected");
                break;

            case 3:
                holder.mScheduleStatusTv.setText("Cancelled");
                break;
        }

        // A new listener replaces the old one on each bind, so a reused holder never calls back
        // for a row it no longer shows. The reject, start and cancel listeners below follow these
        // same steps and differ only in message text and callback method.
        holder.mBtnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    final Dialog acceptDialog = new Dialog(mContext, R.style.DialogTheme);
                    // The animation style is written into the window attributes before show(),
                    // because it is read when the window first appears.
                    acceptDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
                    acceptDialog.setContentView(R.layout.dialog_custom_two_btn);

                    FrameLayout rv = (FrameLayout) acceptDialog.findViewById(R.id.rv);
                    // This cast needs mContext to be an Activity. Any other Context throws
                    // ClassCastException, which the catch below prints, and no dialog appears.
                    new ASSL((Activity) mContext, rv, 1134, 720, true);

                    acceptDialog.getWindow().getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
                    acceptDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                    // With both flags off, back and outside taps do nothing, so only the two
                    // dialog buttons can close it.
                    acceptDialog.setCancelable(false);
                    acceptDialog.setCanceledOnTouchOutside(false);


                    TextView textHead = (TextView) acceptDialog.findViewById(R.id.textHead);
                    textHead.setTypeface(Data.getFont(mContext));
                    TextView textMessage = (TextView) acceptDialog.findViewById(R.id.textMessage);
                    textMessage.setTypeface(Data.getFont(mContext));


                    // The heading is hidden, leaving only the question in textMessage.
                    textHead.setVisibility(View.GONE);
                    textMessage.setText("Are you sure to want to Accept this ride?");

                    TextView btnOkay = (TextView) acceptDialog.findViewById(R.id.btnOk);
                    TextView btnCancel = (TextView) acceptDialog.findViewById(R.id.btnCancel);


                    btnOkay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // If no interface is registered, OK does nothing and the dialog stays
                            // open, because dismiss is inside this check.
                            if (ScheduleRidesFragment.scheduleInterface != null) {
                                // getAdapterPosition gives the row's position at tap time, which
                                // can differ from the bound position after inserts or removals. It
                                // is RecyclerView.NO_POSITION (-1) if the row was removed before
                                // the tap, and that value is passed on unchecked.
                                ScheduleRidesFragment.scheduleInterface.acceptRequest(holder.getAdapterPosition());
                                acceptDialog.dismiss();
                            }

                        }
                    });

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            acceptDialog.dismiss();

                        }
                    });


                    acceptDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Builds the same confirmation dialog as accept. Confirming calls rejectRequest and closes
        // only when the interface is set.
        holder.mBtnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    final Dialog rejectDialog = new Dialog(mContext, R.style.DialogTheme);
                    rejectDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
                    rejectDialog.setContentView(R.layout.dialog_custom_two_btn);

                    FrameLayout rv = (FrameLayout) rejectDialog.findViewById(R.id.rv);
                    new ASSL((Activity) mContext, rv, 1134, 720, true);

                    rejectDialog.getWindow().getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
                    rejectDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                    rejectDialog.setCancelable(false);
                    rejectDialog.setCanceledOnTouchOutside(false);


                    TextView textHead = (TextView) rejectDialog.findViewById(R.id.textHead);
                    textHead.setTypeface(Data.getFont(mContext));
                    TextView textMessage = (TextView) rejectDialog.findViewById(R.id.textMessage);
                    textMessage.setTypeface(Data.getFont(mContext));


                    textHead.setVisibility(View.GONE);
                    textMessage.setText("Are you sure to want to reject this ride?");

                    TextView btnOkay = (TextView) rejectDialog.findViewById(R.id.btnOk);
                    TextView btnCancel = (TextView) rejectDialog.findViewById(R.id.btnCancel);


                    btnOkay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (ScheduleRidesFragment.scheduleInterface != null) {
                                ScheduleRidesFragment.scheduleInterface.rejectRequest(holder.getAdapterPosition());
                                rejectDialog.dismiss();
                            }

                        }
                    });

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rejectDialog.dismiss();

                        }
                    });


                    rejectDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // mBtnStart is only ever visible through linearStartCancel, that is, when status is not 0.
        // Confirming calls startRequest.
        holder.mBtnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    final Dialog startDialog = new Dialog(mContext, R.style.DialogTheme);
                    startDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
                    startDialog.setContentView(R.layout.dialog_custom_two_btn);

                    FrameLayout rv = (FrameLayout) startDialog.findViewById(R.id.rv);
                    new ASSL((Activity) mContext, rv, 1134, 720, true);

                    startDialog.getWindow().getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
                    startDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                    startDialog.setCancelable(false);
                    startDialog.setCanceledOnTouchOutside(false);


                    TextView textHead = (TextView) startDialog.findViewById(R.id.textHead);
                    textHead.setTypeface(Data.getFont(mContext));
                    TextView textMessage = (TextView) startDialog.findViewById(R.id.textMessage);
                    textMessage.setTypeface(Data.getFont(mContext));


                    textHead.setVisibility(View.GONE);
                    textMessage.setText("Are you sure to want to start this ride?");

                    TextView btnOkay = (TextView) startDialog.findViewById(R.id.btnOk);
                    TextView btnCancel = (TextView) startDialog.findViewById(R.id.btnCancel);


                    btnOkay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (ScheduleRidesFragment.scheduleInterface != null) {
                                ScheduleRidesFragment.scheduleInterface.startRequest(holder.getAdapterPosition());
                                startDialog.dismiss();
                            }

                        }
                    });

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDialog.dismiss();

                        }
                    });


                    startDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Confirming calls cancelRequest with the tap-time position. Here btnCancel is the
        // dialog's own button, found in the dialog's view tree and not the row's.
        holder.mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {


                    final Dialog cancelDialog = new Dialog(mContext, R.style.DialogTheme);
                    cancelDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
                    cancelDialog.setContentView(R.layout.dialog_custom_two_btn);

                    FrameLayout rv = (FrameLayout) cancelDialog.findViewById(R.id.rv);
                    new ASSL((Activity) mContext, rv, 1134, 720, true);

                    cancelDialog.getWindow().getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
                    cancelDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                    cancelDialog.setCancelable(false);
                    cancelDialog.setCanceledOnTouchOutside(false);


                    TextView textHead = (TextView) cancelDialog.findViewById(R.id.textHead);
                    textHead.setTypeface(Data.getFont(mContext));
                    TextView textMessage = (TextView) cancelDialog.findViewById(R.id.textMessage);
                    textMessage.setTypeface(Data.getFont(mContext));


                    textHead.setVisibility(View.GONE);
                    textMessage.setText("Are you sure to want to cancel this ride?");

                    TextView btnOkay = (TextView) cancelDialog.findViewById(R.id.btnOk);
                    TextView btnCancel = (TextView) cancelDialog.findViewById(R.id.btnCancel);


                    btnOkay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (ScheduleRidesFragment.scheduleInterface != null) {
                                ScheduleRidesFragment.scheduleInterface.cancelRequest(holder.getAdapterPosition());
                                cancelDialog.dismiss();
                            }

                        }
                    });

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelDialog.dismiss();

                        }
                    });


                    // This dialog alone gives its two buttons the medium font. The other three
                    // keep the layout's default typeface.
                    btnOkay.setTypeface(Data.getFontMedium(mContext));
                    btnCancel.setTypeface(Data.getFontMedium(mContext));
                    cancelDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Both branches set all four views, so a recycled holder never keeps visibility from its
        // previous row. Status 0 shows accept/reject; any other status, including values with no
        // label, shows start/cancel.
        if (mScheduleDataArrayList.get(position).getStatus() == 0) {
            holder.linearAcceptReject.setVisibility(View.VISIBLE);
            holder.linearStartCancel.setVisibility(View.GONE);
            holder.mBtnAccept.setVisibility(View.VISIBLE);
            holder.mBtnReject.setVisibility(View.VISIBLE);
        } else {
            holder.linearAcceptReject.setVisibility(View.GONE);
            holder.linearStartCancel.setVisibility(View.VISIBLE);
            holder.mBtnAccept.setVisibility(View.GONE);
            holder.mBtnReject.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Reads the shared list on each call, so it counts items the owner adds or removes.
     */
    @Override
    public int getItemCount() {
        return mScheduleDataArrayList.size();
    }


    /**
     * Looks up each row view once per holder so binds avoid repeated findViewById calls.
     * linearAcceptReject and linearStartCancel are the containers that onBindViewHolder toggles.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mDateOfScheduleTv, mScheduleStatusTv, mPickupLocationTv, mDropLocationTv, mUserNameSched, txtPickup;
        Button mBtnAccept, mBtnReject;
        Button mBtnStart, mBtnCancel;
        TextView mCarTypeTv;
        LinearLayout linearAcceptReject, linearStartCancel;

        public ItemViewHolder(View itemView) {
            super(itemView);

            mDateOfScheduleTv = (TextView) itemView.findViewById(R.id.dateOfScheduleTv);
            mCarTypeTv = (TextView) itemView.findViewById(R.id.carTypeTv);
            mScheduleStatusTv = (TextView) itemView.findViewById(R.id.scheduleStatusTv);
            mPickupLocationTv = (TextView) itemView.findViewById(R.id.pickupLocationTv);
            mDropLocationTv = (TextView) itemView.findViewById(R.id.dropLocationTv);
            txtPickup = (TextView) itemView.findViewById(R.id.txtPickup);
            mUserNameSched = (TextView) itemView.findViewById(R.id.uNameOfScheduleTv);

            mBtnAccept = (Button) itemView.findViewById(R.id.btnAccept);
            mBtnReject = (Button) itemView.findViewById(R.id.btnReject);
            mBtnStart = (Button) itemView.findViewById(R.id.btnStart);
            // R.id.btnCancel is also the id of the dialog's cancel button. Each lookup searches
            // only its own view tree, so the two do not clash.
            mBtnCancel = (Button) itemView.findViewById(R.id.btnCancel);
            linearAcceptReject = (LinearLayout) itemView.findViewById(R.id.linearAcceptReject);
            linearStartCancel = (LinearLayout) itemView.findViewById(R.id.linearStartCancel);
        }
    }

    /**
     * Parses timestamps like 2021-03-05T14:30:00.000Z. The Z is quoted, so it is matched as a
     * plain character, not read as a zone. The time is therefore taken in the device's default
     * zone, which is right for ScheduleRidesFragment's rows: their times come through its
     * utcToLocal, already in that zone. Returns null when the text is missing or parsing fails.
     */
    public Date getDate(String text) {
        // A new formatter is built per call. SimpleDateFormat keeps parse state in the instance,
        // so a new one avoids sharing it between calls.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        if (text == null) {
            return null;
        }
        try {
            // Parsing the String
            return dateFormat.parse(text);
        } catch (ParseException e) {
            // A non-matching date prints a stack trace on every bind of that row, not once.
            e.printStackTrace();
            return null;
        }
    }

    void cancelSchedulePopup(Activity activity) {


    }
}
