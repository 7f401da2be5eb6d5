/*
 * Groups tap and event names by screen: each nested enum stands for one screen or area, and its
 * constants for actions there. Callers pass the nested class's simple name and a constant's name
 * as strings, as CardsAdapter does with Payment_Methods_Screen and Card_Selected. Renaming either
 * one therefore changes the text that reaches the listener. Constant names such as Back_Button_Tap
 * repeat across screens, so only the screen and constant together tell events apart.
 */
package com.belvito.umirides

object TapStreamEnums {
    /**
     * Java's simpleName of a nested class drops the outer name, so this yields
     * Enter_Mobile_ScreenEnum rather than TapStreamEnums.Enter_Mobile_ScreenEnum.
     */
    enum class Enter_Mobile_ScreenEnum {
        Question_Button_Tap,
        Number_Details_Button_Tap,
        CheckBox_Button_Tap,
        Send_Button_Tap,
        Number_Popup_Yes_Button_Tap,
        Number_Popup_No_Button_Tap,
        Terms_And_Condition_Tap
    }
    enum class Enter_Code_Screen {
        Resend_Button_Tap,
        Submit_Button_Tap
    }
    enum class Referral_Screen {
        Done_Button_Tap
    }
    /**
     * Map_Dragged also appears in Tour_Screen; only the screen name separates the two events.
     */
    enum class Home_Screen {
        Map_Dragged,
        Current_Location_Button_Tap,
        Promo_Button_Tap,
        Pick_Location_Button_Tap,
        Drop_Location_Button_Tap,
        Side_Menu_Button_Tap
    }
    enum class Promo_Screen {
        Back_Button_Tap,
        Copy_Button_Tap
    }

    enum class Select_Pick_Drop_Location_Screen {
        Back_Button_Tap,
        Map_Button_Tap,
        Recent_Location_Selected,
        Add_Location_To_Fav_Button_Tap,
        Fav_Location_Selected,
        Home_Location_Selected,
        Work_Location_Selected,
        Location_Selected_From_AutoComplete,
        Skip_Destination_Tap
    }
    enum class Select_Location_From_Map {
        Back_Button_Tap,
        Done_Button_Tap,
        Map_Draged,
        Current_Location_Button_Tap
    }
    enum class Side_Menu_Screen {
        Wallet_Tapped,
        Book_Taxi_Tapped,
        Services_Home,
        My_Bookings_Tapped,
        Fav_Locations_Tapped,
        Get_Free_Rides_Tapped,
        Payment_Tapped,
        Profile_Tapped,
        Feedback_Tapped,
        Privacy_Button_Tapped,
        Permission_Button_Tapped,
        Logout_Button_Tapped,
        Logout_Popup_OK_Button_Tapped,
        Logout_Popup_Cancel_Button_Tapped
    }
    enum class My_Bookings_Screen {
        Back_Button_Tapped,
        Booking_Item_Selected,
        Book_Now_Button_Tap
    }
    enum class Trip_Details_Screen {
        Report_Problem_Button_Tapped,
        Back_Button_Tapped,
        Copy_BookingID_Button_Tapped,
        Cancel_Booking_Button_Tapped
    }
    enum class Report_Problem_Screen {
        Send_Button_Tapped,
        Back_Button_Tapped
    }
    enum class My_Fav_Locations {
        Back_Button_Tap,
        Add_Home_Button_Tap,
        Add_Work_Button_Tap,
        Add_Fav_Button_Tap,
        Options_Button_Tap,
        Edit_Button_Tap,
        Delete_Button_Tap
    }
    enum class Invite_Friends_Screen {
        Cancel_Button_Tap,
        Invite_Button_Tap
    }
    /**
     * Card_Selected is sent by name from CardsAdapter row taps, so its exact spelling is part of
     * the emitted event.
     */
    enum class Payment_Methods_Screen {
        Back_Button_Tap,
        Cash_Selected,
        Vipps_Selected,
        Card_Selected,
        Add_Card_Button_Tap,
        Add_Card_Popup_OK_Button_Tap
    }
    enum class Profile_Screen {
        Back_Button_Tap,
        Edit_Button_Tap,
        Save_Button_Tap,
        Bookings_Button_Tap,
        Favs_Button_Tap
    }
    enum class Feedback_Screen {
        Back_Button_Tap,
        Send_Button_Tap
    }
    enum class Confirm_Booking_Screen {
        Back_Button_Tap,
        Car_Type_Selected,
        Payment_Method_Button_Tap,
        Promo_Code_Button_Tap,
        Promo_Code_Cancel_Button_Tap,
        Promo_Code_Done_Button_Tap,
        Schedule_Button_Tap,
        Schedule_Picker_OK_Button_Tap,
        Confirm_Booking_Button_Tap,
        /**
         * Unlike the other constants here, this names an API response rather than a tap, so this
         * group mixes user and network events.
         */
        FareEstimate_API_Response,
        Pick_Marker_Tap,
        Drop_Marker_Tap,
        Cancel_Booking
    }
    enum class Booking_Animation_Screen {
        Cancel_Button_Tap
    }
    enum class Tour_Screen {
        Share_Tracker_Button_Tap,
        Call_Button_Tap,
        Sms_Button_Tap,
        Map_Dragged
    }
    enum class Rating_Screen {
        Stars_Value_Changed,
        Bad_Attribute_Selected,
        Good_Attribute_Selected,
        Post_Feedback_Button_Tap
    }
    /**
     * Not tied to one screen: covers startup, navigation and connectivity events, and is written
     * in upper case unlike the rest.
     */
    enum class App_Events {
        SCREEN_REDIRECTION,
        APP_STARTED,
        NETWORK_CONNECTIVITY_CHANGED
    }
    /**
     * Declares no constants, so only its class name, and never an event name, can be taken from
     * it.
     */
    enum class Wallet_Screen {}
    enum class Select_Services_Screen {
        Side_Menu_Button_Tap,
        Taxi_Type_Selected,
        Service_Type_Selected,
        Choose_Button_Tapped
    }
    enum class Add_Service_Details_Screen {
        Back_Button_Tapped,
        Service_Type_Drop_Down_Button_Tapped,
        Service_Type_Selection_Ok_Button_Tapped,
        Select_Date_Button_Tapped,
        Select_Date_OK_Button_Tapped,
        Select_Time_Button_Tapped,
        Select_Time_OK_Button_Tapped,
        Select_Location_Button_Tapped,
        Submit_Button_Tapped
    }

}
