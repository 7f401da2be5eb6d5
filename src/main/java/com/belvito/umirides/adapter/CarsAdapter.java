/*
 * Lists car price options in a RecyclerView and marks one as the chosen car type. Each row finds
 * its CarType among the central object's car types from PrefsUtil to get an icon and name, then
 * shows a fixed, discounted or estimated fare plus extras. The selection is held in two shared
 * places, the static itemPosition and ServicesAdapter's selected service. Binding the selected row
 * saves its price object and asks HomeActivity for nearby vehicles of that type. A click plays a
 * particle burst for electric and SHE_CAB cars and gates SHE_CAB rows on gender and voice
 * verification, otherwise it updates the selection and rebinds every row.
 */
package com.belvito.umirides.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belvito.umirides.R;
import com.belvito.umirides.TapStreamEnums;
import com.belvito.umirides.callbacks.ClickListener;
import com.belvito.umirides.model.AddressInfo;
import com.belvito.umirides.model.CarPriceTypeModel;
import com.belvito.umirides.model.CarType;
import com.belvito.umirides.model.Customer;
import com.belvito.umirides.model.PriceModel;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.ui.user.GenderFragmentDialog;
import com.belvito.umirides.ui.user.VoiceRecordingActivity;
import com.belvito.umirides.util.BuildUtils;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.Constant;
import com.belvito.umirides.util.PrefsUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.plattysoft.leonids.ParticleSystem;

import org.jetbrains.annotations.Nullable;

public class CarsAdapter extends RecyclerView.Adapter<CarsAdapter.ViewHolder> {
    Activity mActivity;
    SparseArray<Integer> sparseArray;
    CarPriceTypeModel[] carPrices;
    /**
     * Index of the selected row. It is static, so every adapter instance shares it, and each
     * constructor resets it to 0 so the first row is the default choice.
     */
    public static int itemPosition;

    public CarsAdapter(Activity activity, CarPriceTypeModel[] carPrices) {
        mActivity = activity;
        // The array is kept by reference, not copied; getItemCount reads its length, so it must
        // not be null.
        this.carPrices = carPrices;
        sparseArray = new SparseArray<>();
        itemPosition=0;
    }

    /**
     * checkImage serves two purposes: it is the selection tick, and for gated SHE_CAB rows it
     * shows a lock.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCarTitle, tvCarPrice;
        ImageView carImage;
        ImageView checkImage;

        public ViewHolder(View view) {
            super(view);
            tvCarTitle = view.findViewById(R.id.car_title);
            tvCarPrice = view.findViewById(R.id.car_price);
            carImage = view.findViewById(R.id.car_image);
            checkImage = view.findViewById(R.id.image_check);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params and
        // leaves attaching the row to RecyclerView.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.car_row, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final CarPriceTypeModel carPrice = carPrices[position];
        // The price model is read from prefs on every bind. When it is null, neither fare branch
        // below sets the price text.
        PriceModel priceModel = PrefsUtil.getAllPriceObject(mActivity);
        String imageURL = null, imageURL_forCheckedItem = null;
        // The first car type matching both the row's car id and the passenger trip type is used.
        // If none matches, imageURL stays null, the title is not set and the animation type is not
        // copied.
        CarType[] carTypes = PrefsUtil.getCentralObject(mActivity).getCarTypes();
        for(CarType type : carTypes){
            if (type.getId() == carPrice.getCarId() && type.getTripTypeId() == Constant.TripType.Passenger.getValue()) {
                imageURL =  BuildUtils.INSTANCE.getBaseUrl() + type.getIcon();
                // Easy-access builds preload the selected-state icon into Glide's disk cache, so
                // swapping to it on selection does not wait on the network.
                if(BuildUtils.INSTANCE.isEasyAccess()) {
                    imageURL_forCheckedItem = BuildUtils.INSTANCE.getBaseUrl() + type.getSelectedIcon();
                    Glide.with(mActivity).load(imageURL_forCheckedItem).
                            diskCacheStrategy(DiskCacheStrategy.ALL).preload();
                }
                Glide.with(mActivity).load(imageURL).placeholder(R.drawable.car_placeholder).into(holder.carImage);
                holder.tvCarTitle.setText(type.getName());
                // The animation type is copied onto the price model because the lock logic and the
                // click handler below read it from carPrice.
                carPrice.setAnimationTypeId(type.getAnimationTypeId());
                break;
            }
        }

        // A price type of 0 is handled like FixPrice. The discounted price is shown only when the
        // model's result is the text true, in any case, and a discounted price exists. Otherwise
        // the regular price plus all extras is shown.
        if (priceModel != null && carPrice != null && (carPrice.getPriceType() == Constant.FarePriceType.FixPrice.getValue() || carPrice.getPriceType() == 0)) {
            if(priceModel!=null&&priceModel.getResult() != null && priceModel.getResult().equalsIgnoreCase("true") && carPrice.getDiscountedPrice()!=null){
                holder.tvCarPrice.setText(CommonUtil.showRoundedPrice(mActivity, carPrice.getDiscountedPrice() + CommonUtil.getTotalExtras(mActivity)));
            }
            else
                holder.tvCarPrice.setText(CommonUtil.showRoundedPrice(mActivity, carPrice.getPrice() + CommonUtil.getTotalExtras(mActivity)));
        } else if (priceModel != null && carPrice != null && carPrice.getPriceType() == Constant.FarePriceType.EstimatedPrice.getValue()) {
            // Boxed limits are compared with equals. For example, lower 12, upper 15 and extras 3
            // show the rounded values 15 and 18 joined by a hyphen, while equal limits show a
            // single rounded value.
            if (carPrice.getPriceLowerLimit().equals(carPrice.getPriceUpperLimit())) {
                holder.tvCarPrice.setText(CommonUtil.showRoundedPrice(mActivity, carPrice.getPriceLowerLimit() + CommonUtil.getTotalExtras(mActivity)));
            } else {
                holder.tvCarPrice.setText(CommonUtil.showRoundedPrice(mActivity, carPrice.getPriceLowerLimit() + CommonUtil.getTotalExtras(mActivity)) + "-" + CommonUtil.showRoundedPrice(mActivity, carPrice.getPriceUpperLimit() + CommonUtil.getTotalExtras(mActivity)));
            }
        }

        // The price is blanked when the stored drop-off address has the literal formatted text
        // skip.
        if (PrefsUtil.getToAddressInfo(mActivity) != null && PrefsUtil.getToAddressInfo(mActivity).getFormattedAddress().equals("skip")) {
            holder.tvCarPrice.setText("");
        }

        // Three cases select a row, and each saves the price object, refreshes nearby vehicles,
        // shows the selected look and records itemPosition. The first case is a globally selected
        // service whose id equals this car id. The second and third apply when no service is
        // selected: position 0 while itemPosition is still 0, or the row at itemPosition.
        if (ServicesAdapter.Companion.getSelectedService()!=null && ServicesAdapter.Companion.getSelectedService().getId() ==carPrice.getCarId()) {
            PrefsUtil.savePriceObject(mActivity, carPrice);
            // Each bind of the selected row, including every rebind after notifyDataSetChanged,
            // repeats the nearby-vehicle request.
            getNearByVehicles(carPrice.getPriceCarType());
            // Easy-access builds mark selection by swapping in the selected icon. Other builds
            // show the tick.
            if(BuildUtils.INSTANCE.isEasyAccess())
                Glide.with(mActivity).load(imageURL_forCheckedItem).placeholder(R.drawable.car_placeholder).
                        diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.carImage);
            else
                holder.checkImage.setVisibility(View.VISIBLE);
            itemPosition=position;
        }
        else if (position == 0 && itemPosition==0 && ServicesAdapter.Companion.getSelectedService()==null) {
            PrefsUtil.savePriceObject(mActivity, carPrice);
            getNearByVehicles(carPrice.getPriceCarType());
            if(BuildUtils.INSTANCE.isEasyAccess())
                Glide.with(mActivity).load(imageURL_forCheckedItem).placeholder(R.drawable.car_placeholder).
                        diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.carImage);
            else
                holder.checkImage.setVisibility(View.VISIBLE);
            itemPosition=position;
        }
            else if (itemPosition==position&&ServicesAdapter.Companion.getSelectedService()==null) {
                PrefsUtil.savePriceObject(mActivity, carPrice);
                getNearByVehicles(carPrice.getPriceCarType());
                if(BuildUtils.INSTANCE.isEasyAccess())
                    Glide.with(mActivity).load(imageURL_forCheckedItem).placeholder(R.drawable.car_placeholder).
                            diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.carImage);
                else
                    holder.checkImage.setVisibility(View.VISIBLE);
                itemPosition=position;
            }
        else {
            // On unselected rows, easy-access builds reload the normal icon so a recycled holder
            // does not keep a selected icon. The tick is hidden.
            if(BuildUtils.INSTANCE.isEasyAccess())
                Glide.with(mActivity).load(imageURL).placeholder(R.drawable.car_placeholder).into(holder.carImage);
            holder.checkImage.setVisibility(View.GONE);
        }
        // The customer is expected in prefs, because getGender is called on it without a null
        // check.
        Customer customer = PrefsUtil.getCustomerObject(mActivity);
        // A SHE_CAB row shows a lock, visible even on unselected rows, when the customer is not
        // female (an unset gender counts) or when gender verification is required and the voice is
        // not verified. Otherwise only the drawable changes back to the tick, and its visibility
        // stays as the selection step set it.
        if(carPrice.getAnimationTypeId() == Constant.ANIMATION.SHE_CAB.getCode()) {
            if (customer.getGender() == null || customer.getGender() != Constant.gender.FEMALE.getValue()) {
                holder.checkImage.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.lock_car));
                holder.checkImage.setVisibility(View.VISIBLE);
            } else if (PrefsUtil.getCentralObject(mActivity).isGenderVerificationRequired() && !customer.isVoiceVerified()) {
                holder.checkImage.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.lock_car));
                holder.checkImage.setVisibility(View.VISIBLE);
            }  else {
                holder.checkImage.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.check_car));
            }
        } else {
            holder.checkImage.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.check_car));
        }

        holder.itemView.setOnClickListener(new ClickListener("",
                TapStreamEnums.Confirm_Booking_Screen.class.getSimpleName(), TapStreamEnums.Confirm_Booking_Screen.Car_Type_Selected.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {

                // The customer is read again at click time, so gender or verification changes
                // since binding are taken into account.
                Customer customer = PrefsUtil.getCustomerObject(mActivity);
                if(carPrice.getAnimationTypeId() == Constant.ANIMATION.ELECTRIC_CAR.getCode()) {
                    // Each burst emits 3 particles with a 5000 ms lifetime from the row view. Five
                    // bursts run, one for each of leaf_1 to leaf_5.
                    ParticleSystem particleSystem = new ParticleSystem(mActivity, 3, R.drawable.leaf_1, 5000);
                    particleSystem.setSpeedRange(0.1f, 0.25f)
                            .setRotationSpeedRange(90, 180)
                            .setInitialRotationRange(0, 360)
                            .oneShot(holder.itemView, 3);

                    particleSystem = new ParticleSystem(mActivity, 3, R.drawable.leaf_2, 5000);
                    particleSystem.setSpeedRange(0.1f, 0.25f)
                            .setRotationSpeedRange(90, 180)
                            .setInitialRotationRange(0, 360)
                            .oneShot(holder.itemView, 3);

                    particleSystem = new ParticleSystem(mActivity, 3, R.drawable.leaf_3, 5000);
                    particleSystem.setSpeedRange(0.1f, 0.25f)
                            .setRotationSpeedRange(90, 180)
                            .setInitialRotationRange(0, 360)
                            .oneShot(holder.itemView, 3);

                    particleSystem = new ParticleSystem(mActivity, 3, R.drawable.leaf_4, 5000);
                    particleSystem.setSpeedRange(0.1f, 0.25f)
                            .setRotationSpeedRange(90, 180)
                            .setInitialRotationRange(0, 360)
                            .oneShot(holder.itemView, 3);

                    particleSystem = new ParticleSystem(mActivity, 3, R.drawable.leaf_5, 5000);
                    particleSystem.setSpeedRange(0.1f, 0.25f)
                            .setRotationSpeedRange(90, 180)
                            .setInitialRotationRange(0, 360)
                            .oneShot(holder.itemView, 3);
                } else if(carPrice.getAnimationTypeId() == Constant.ANIMATION.SHE_CAB.getCode()) {
                    // SHE_CAB rows run ten bursts with the same settings, one for each of s_1 to
                    // s_10.
                    ParticleSystem particleSystem = new ParticleSystem(mActivity, 3, R.drawable.s_1, 5000);
                    particleSystem.setSpeedRange(0.1f, 0.25f)
                            .setRotationSpeedRange(90, 180)
                            .setInitialRotationRange(0, 360)
                            .oneShot(holder.itemView, 3);

                    particleSystem = new ParticleSystem(mActivity, 3, R.drawable.s_2, 5000);
                    particleSystem.setSpeedRange(0.1f, 0.25f)
                            .setRotationSpeedRange(90, 180)
                            .setInitialRotationRange(0, 360)
                            .oneShot(holder.itemView, 3);

                    particleSystem = new ParticleSystem(mActivity, 3, R.drawable.s_3, 5000);
                    particleSystem.setSpeedRange(0.1f, 0.25f)
                            .setRotationSpeedRange(90, 180)
                            .setInitialRotationRange(0, 360)
                            .oneShot(holder.itemView, 3);

                    particleSystem = new ParticleSystem(mActivity, 3, R.drawable.s_4, 5000);
                    particleSystem.setSpeedRange(0.1f, 0.25f)
                            .setRotationSpeedRange(90, 180)
                            .setInitialRotationRange(0, 360)
                            .oneShot(holder.itemView, 3);

                    particleSystem = new ParticleSystem(mActivity, 3, R.drawable.s_5, 5000);
                    particleSystem.setSpeedRange(0.1f, 0.25f)
                            .setRotationSpeedRange(90, 180)
                            .setInitialRotationRange(0, 360)
                            .oneShot(holder.itemView, 3);

                    particleSystem = new ParticleSystem(mActivity, 3, R.drawable.s_6, 5000);
                    particleSystem.setSpeedRange(0.1f, 0.25f)
                            .setRotationSpeedRange(90, 180)
                            .setInitialRotationRange(0, 360)
                            .oneShot(holder.itemView, 3);

                    particleSystem = new ParticleSystem(mActivity, 3, R.drawable.s_7, 5000);
                    particleSystem.setSpeedRange(0.1f, 0.25f)
                            .setRotationSpeedRange(90, 180)
                            .setInitialRotationRange(0, 360)
                            .oneShot(holder.itemView, 3);

                    particleSystem = new ParticleSystem(mActivity, 3, R.drawable.s_8, 5000);
                    particleSystem.setSpeedRange(0.1f, 0.25f)
                            .setRotationSpeedRange(90, 180)
                            .setInitialRotationRange(0, 360)
                            .oneShot(holder.itemView, 3);

                    particleSystem = new ParticleSystem(mActivity, 3, R.drawable.s_9, 5000);
                    particleSystem.setSpeedRange(0.1f, 0.25f)
                            .setRotationSpeedRange(90, 180)
                            .setInitialRotationRange(0, 360)
                            .oneShot(holder.itemView, 3);

                    particleSystem = new ParticleSystem(mActivity, 3, R.drawable.s_10, 5000);
                    particleSystem.setSpeedRange(0.1f, 0.25f)
                            .setRotationSpeedRange(90, 180)
                            .setInitialRotationRange(0, 360)
                            .oneShot(holder.itemView, 3);
                }
                // A SHE_CAB click changes the selection only for a female customer who is verified
                // or needs no verification. An unset gender opens the gender dialog through
                // HomeActivity's static fragmentManager. An unverified female gets the verify
                // prompt, and any other gender gets the informational dialog.
                if(carPrice.getAnimationTypeId() == Constant.ANIMATION.SHE_CAB.getCode()) {
                    if(customer.getGender() == null) {
                        GenderFragmentDialog dialog = GenderFragmentDialog.Companion.newInstance();
                        dialog.show(HomeActivity.fragmentManager, null);
                    } else {
                        if(customer.getGender() != null && customer.getGender() == Constant.gender.FEMALE.getValue() &&
                                !customer.isVoiceVerified() && PrefsUtil.getCentralObject(mActivity).isGenderVerificationRequired()) {
                            showDialog(mActivity, false);
                        } else if(customer.getGender() != null && customer.getGender() != Constant.gender.FEMALE.getValue()) {
                            showDialog(mActivity, true);
                        } else {
                            itemPosition=position;
                            PrefsUtil.savePriceObject(mActivity, carPrice);
                            // A CarType built from the car id alone is enough, since binding
                            // matches the selected service only by id. notifyDataSetChanged
                            // rebinds all rows, which clears the old tick and makes the new row
                            // save its price and fetch vehicles.
                            ServicesAdapter.Companion.setSelectedService(new CarType(carPrice.getCarId()));
                            notifyDataSetChanged();
                        }
                    }
                }
                else {
                    // Cars other than SHE_CAB are selected with no gating.
                    itemPosition=position;
                    PrefsUtil.savePriceObject(mActivity, carPrice);
                    ServicesAdapter.Companion.setSelectedService(new CarType(carPrice.getCarId()));
                    notifyDataSetChanged();
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return carPrices.length;
    }

    @Override
    public long getItemId(int position) {
        return carPrices[itemPosition].getCarId();
    }

    /**
     * Indexes the array directly, so a position outside 0 to length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public CarPriceTypeModel getItem(int i) {
        return carPrices[i];
    }

    /**
     * With isMale true, the dialog explains male_rides and offers OK. With isMale false, it
     * explains female_gender and offers verify_now.
     */
    public static void showDialog(Activity mActivity, boolean isMale) {

        Button btnVerifyGender; TextView descView;

        final Dialog dialog = new Dialog(mActivity, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.female_car_dialog);

        btnVerifyGender = dialog.findViewById(R.id.btnVerifyGender);
        descView = dialog.findViewById(R.id.desc);
        if(isMale) {
            descView.setText(mActivity.getString(R.string.male_rides));
            btnVerifyGender.setText(mActivity.getString(R.string.ok));
        } else {
            btnVerifyGender.setText(mActivity.getString(R.string.verify_now));
            descView.setText(mActivity.getString(R.string.female_gender));
        }
        btnVerifyGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is picked by comparing the button label with the verify_now string,
                // so only the verify variant opens VoiceRecordingActivity. Both variants dismiss
                // the dialog.
                if (btnVerifyGender.getText().equals(mActivity.getString(R.string.verify_now))) {
                    mActivity.startActivity(new Intent(mActivity, VoiceRecordingActivity.class));
                }
                dialog.dismiss();
            }
        });

        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Casts mActivity to HomeActivity, so the adapter works only inside that activity. It clears
     * the current car markers and removes pending runs of vehicleLatLongRunnable, so results for
     * the previous car type stop updating, before requesting vehicles of type id.
     */
    private void getNearByVehicles(Integer id) {
        CommonUtil.clearCarMarkers(((HomeActivity) mActivity));
        if (((HomeActivity) mActivity).vehicleHandler != null) {
            ((HomeActivity) mActivity).vehicleHandler.removeCallbacks(((HomeActivity) mActivity).vehicleLatLongRunnable);
        }
        // The stored pickup address must exist, because its latitude and longitude are read
        // without a null check.
        AddressInfo addressInfo = PrefsUtil.getAddressInfo(mActivity);
        ((HomeActivity) mActivity).getNearByVehicles(addressInfo.getLatitude(), addressInfo.getLongitude(), id);
    }
}
