/*
 * Runs an order screen driven by the product table in AppData. A category picked in the first
 * spinner fills the product spinner with that category's rows, and the chosen product row decides
 * which inputs are shown and which are checked on submit. Flags read from the row, as the strings
 * "1" or "0", live in instance fields that validateAndSave, confirmCheckSolfah and submitQuery
 * consult. Images come back through onActivityResult as Base64 JPEG strings in att0Value to
 * att2Value; submitOrder sends them beside a KEY:value string through AppData.serviceRequest.
 * onCreate must bind the views before onCategorySelected("0") runs, because that call hides the
 * optional inputs and gives flags such as mobileRequired and minQuantity their first values.
 */
package com.pelterel.baabbad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Most state is per instance, but waterSpinner, electricitySpinner, giveMeSpinner, saveOrderFab
 * and currentActivity are static. Each onCreate reassigns them, so they refer to the views of the
 * most recently created instance of this screen.
 */
public class AddOrderByCateActivity extends AppCompatActivity {
    /**
     * Gate for the category spinner listener. It starts as "YES", so the first callback passes
     * over onCategorySelected. That callback then switches it to "NO", and from then on every
     * selection reaches onCategorySelected.
     */
    String categoryFlag = "YES";

    Spinner categorySpinner;

    String[] selectedCategories = new String[0];
    Spinner productSpinner;
LinearLayout productsLayout;
LinearLayout mobileNoLayout;
    LinearLayout tellNoLayout;
    LinearLayout attLayout;
    LinearLayout att1Layout;
    LinearLayout att2Layout;
    LinearLayout saveLayout;
    /**
     * Sent unchanged as IDENTIFIED_TYPE by submitOrder. No code in this class assigns it another
     * value.
     */
    private String identifiedType = "1";
    /**
     * Copied from product column 20 and sent as ACTIVE_SIM_TYPE_ID. Every category or product
     * reset puts it back to "0".
     */
    private String activeSimTypeId = "0";
    /**
     * The flags from here to issueCityRequired come from product columns 21 to 29. A value of "1"
     * makes validateAndSave require the matching input. Any other value, including the default
     * "0", makes it send "---" for that input instead.
     */
    private String simIdRequired = "0";
    private       String    fullNameRequired      = "0";

    private   String bornDateRequired   = "0";
    private   String bornCityRequired   = "0";
    private   String bornAddressRequired = "0";
    private   String extraRequired   = "0";
    private   String identifiedIdRequired   = "0";
    private   String issueDateRequired   = "0";
    private   String issueCityRequired   = "0";
    /**
     * Unlike most flags, accountRequired, waterRequired and electricityRequired are not cleared by
     * the category or product resets. Columns 30 to 32 overwrite them when a product row loads,
     * and the error path in onProductSelected sets them to "0". The resets also set productId to
     * 0, which keeps validateAndSave idle until a product is chosen again.
     */
    private   String accountRequired   = "0";
    private  String waterRequired   = "0";
    private   String electricityRequired   = "0";



    private EditText   simIdField;

     private EditText   fullNameField;
    private LinearLayout   bornDateLayout;
    private EditText   bornDateField;
    private EditText   bornCityField;
    private EditText   bornAddressField;
    private EditText   identifiedIdField;
    private LinearLayout   issueDateLayout;
    private EditText   issueDateField;
    private EditText   issueCityField;
    private EditText   accountField;

    private EditText     progNoField;
   /**
    * Static, so the class holds a single reference, which each onCreate replaces. validateAndSave
    * reads it through this, which still resolves to the static field.
    */
   public static Spinner waterSpinner;
    public static Spinner   electricitySpinner;

    /**
     * Unit price parsed from product column 4. It is 0 while no product is chosen. A negative
     * price makes validateAndSave and confirmCheckSolfah report missing price data and skip every
     * other check.
     */
    private  float   productPrice = 0;
    private    String   mobileRequired;
    private String   progNoRequired;
    private String   tellNoRequired;
    /**
     * Smallest accepted quantity, taken from product column 15. It is compared through
     * Integer.parseInt, so it must hold an integer string whenever quantity is required. For
     * example, "5" rejects a quantity of 4 and accepts 5.
     */
    private String   minQuantity;
    private String   att0Required;
    private String   att1Required;
    private String   att2Required;
    /**
     * When "1", the quantity field is shown and the total becomes quantity times price. Otherwise
     * validateAndSave sends the quantity as "1", and the total shows the unit price alone.
     */
    private String   quantityRequired =  "0";
    private EditText   quantityField;
    private EditText   totalPriceField;
    private EditText   grantAutoBonusField;
    private EditText   autoBonusValueField;
    private EditText   manualBonusValueField;
    private AutoCompleteTextView phoneNoField;
    private AutoCompleteTextView   tellNoField;
    private EditText   notesField;
    private EditText attachment0Field;
    private EditText attachment1Field;
    private EditText attachment2Field;



    /**
     * Region id taken from the water or electricity spinner and sent as vMAIN_ID. It is "0" when
     * neither region type is required.
     */
    private String   mainId;

    private   TextView     simIdLabel;
    private   TextView     fullNameLabel;
    private   TextView     bornDateLabel;
    private   TextView     bornCityLabel;
    private   TextView     bornAddressLabel;
    private   TextView     identifiedIdLabel;
    private   TextView     issueDateLabel;
    private   TextView     issueCityLabel;

    private   Button     checkSolfahButton;
    private   Button     searchContactButton;
    private   Button     searchTellContactButton;
    private   TextView     phoneNoLabel;
    private   TextView   progNoLabel;
    private   TextView   accountLabel;
    private   TextView   tellNoLabel;
    private   TextView   quantityLabel;
    private   TextView   totalPriceLabel;
    private   TextView   grantAutoBonusLabel;
    private   TextView   autoBonusLabel;
    private   TextView   manualBonusLabel;
    private   TextView   giveMeLabel;
    public static Spinner   giveMeSpinner;
    CardView     waterCard;
    CardView     electricityCard;

    private   TextView     notesLabel;
    private   Button       queryButton;
    private   TextView   attLabel;
    private   TextView   att1Label;
    private   TextView   att2Label;

    private   Button       saveButton;
    /**
     * Static like the spinners above. onCreate gives it a Snackbar confirmation rather than a
     * direct save.
     */
    public static  FloatingActionButton    saveOrderFab;
    private   Button       cancelButton;
    private String   simId;
    private    String  fullName;
    private    String  bornDate;
    private    String  bornCity;
    private    String  bornAddress;
    private    String  identifiedId;
    private    String  issueDate;
    private    String  issueCity;
    private    String   phoneNo;
    private    String   progNo;
    private    String   accountNo;
    private    String   tellNo;
    private   String   quantity;
    private   String   giveMe;
    /**
     * Product column 9. "1" shows giveMeSpinner and adds its selected value to the total. The
     * category and product resets leave it alone; only a product row load overwrites it.
     */
    private   String   giveMeEnabled = "0";
    /**
     * Loaded from product column 10 before fillGiveMeSpinner turns it into the second spinner
     * entry. validateAndSave and confirmCheckSolfah later overwrite it with "0" or with the
     * selected value.
     */
    private   String   giveMeValue;
    private   String   notes;
    /**
     * Base64 JPEG for attachment slot 0, set by onActivityResult. "0" means nothing usable was
     * picked. When the slot is required, a value shorter than 10 characters is rejected, so both
     * "0" and "---" fail.
     */
    private   String   att0Value = "0";
    private   String   att1Value = "0";
    private   String   att2Value = "0";
    private   DatePickerDialog   bornDatePicker;
    private   DatePickerDialog   issueDatePicker;
    private   Button     bornDateButton;
    private   Button     issueDateButton;
    String[][]   productTable =                new String[0][0];
    private int productId;
    private String productName;
    /**
     * Created in onCreate before either date picker can fire. Both picker callbacks format through
     * it.
     */
    private   SimpleDateFormat   dateFormat;
    /**
     * Set to this in onCreate so other classes can reach the newest instance through a static
     * field.
     */
    public static Activity               currentActivity;

    /**
     * Product columns 17, 18 and 19. Any value other than "0" makes onProductSelected show the
     * matching field, filled with that text.
     */
    private String grantAutoBonus = "0";
    private String autoBonusValue = "0";
    private String manualBonusValue = "0";
    /**
     * Product column 16. "1" shows queryButton, which runs submitQuery.
     */
    private String queryEnabled;



    /**
     * Builds and shows a two-button dialog. The positive button opens a market: search for the
     * scanner package. If no app handles that URI, the ActivityNotFoundException is caught and
     * nothing else happens. The negative button only closes the dialog. The returned dialog is
     * already on screen.
     */
    private static AlertDialog showMarketDialog(final Activity activity, CharSequence title, CharSequence message, CharSequence yesButton, CharSequence noButton) {
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(activity);
        downloadDialog.setTitle(title);
        downloadDialog.setMessage(message);
        downloadDialog.setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri uri = Uri.parse("market://search?q=pname:" + "com.google.zxing.client.android");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    // market app is not installed
                }
            }
        });
        downloadDialog.setNegativeButton(noButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        // show() creates the dialog from the builder, displays it and returns it in one call.
        return downloadDialog.show();
    }


    /**
     * Binds every view, installs the listeners, fills the spinners and then applies the category
     * named in the starting intent. Both extras are read as strings. SelectedCateIndexId must
     * parse as an int, or the Integer.parseInt call at the end throws and the screen fails to
     * start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order_by_cate);
        // Locale.US keeps the digits and the dd-MM-yyyy pattern fixed whatever the device locale
        // is. The picker callbacks and the initial date texts share this format.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // A single snapshot of the current moment. Both pickers open on its year, month and day,
        // and both date fields are first filled from it.
        Calendar         dateCal = Calendar.getInstance();

        // Id and list position of the category chosen on the previous screen, used by the last two
        // statements of this method.
        String selectedCateId = getIntent().getStringExtra("SelectedCateId");
        String selectedCateIndexId = getIntent().getStringExtra("SelectedCateIndexId");

        currentActivity = this;

        categorySpinner = (Spinner) findViewById(R.id.spinnerProductCate);
        productSpinner  = (Spinner) findViewById(R.id.spinnerProduct);
        productsLayout  = (LinearLayout) findViewById(R.id.ProductsLayout);

        saveButton      = (Button)  findViewById(R.id.SaveButtonBC);
        // MULTIPLY tints the button's existing background drawable instead of replacing it, so the
        // shape and pressed states stay. The other buttons below get the same tint.
        saveButton.getBackground().setColorFilter(Color.parseColor("#e6dbce"), PorterDuff.Mode.MULTIPLY);
        // saveClick is an instance field with an initializer. It is already assigned when onCreate
        // runs, because field initializers execute while the object is constructed, before any
        // lifecycle call.
        saveButton.setOnClickListener(saveClick);

        saveOrderFab=(FloatingActionButton) findViewById(R.id.floatingActionButtonSaveNewOrder);
        // The floating button does not save directly. It shows an indefinite Snackbar whose action
        // reuses saveClick, so the same validateAndSave path runs, with the Snackbar's action view
        // as its argument.
        saveOrderFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "هل انت متاكد انك تريد ارسال الطلب الجديد  ؟", Snackbar.LENGTH_INDEFINITE)
                        .setAction("حفظ", saveClick).show();

            }
        });
        // The button shows text rendered into a bitmap by createTextBitmap at size 40 in white.
        saveOrderFab.setImageBitmap(createTextBitmap("ارسال", 40, Color.WHITE));

        cancelButton    = (Button)  findViewById(R.id.CancelButtonBC);
        cancelButton.getBackground().setColorFilter(Color.parseColor("#e6dbce"), PorterDuff.Mode.MULTIPLY);
        cancelButton.setOnClickListener(cancelClick);
        queryButton     = (Button)  findViewById(R.id.buttonQB);
        queryButton.getBackground().setColorFilter(Color.parseColor("#e6dbce"), PorterDuff.Mode.MULTIPLY);
        queryButton.setOnClickListener(queryClick);

        mobileNoLayout     = (LinearLayout) findViewById(R.id.MobileNoLayout);
        tellNoLayout     = (LinearLayout) findViewById(R.id.TellNoLayout);
        attLayout     = (LinearLayout) findViewById(R.id.AttLayout);
        att1Layout     = (LinearLayout) findViewById(R.id.Att1Layout);
        att2Layout     = (LinearLayout) findViewById(R.id.Att2Layout);
        saveLayout     = (LinearLayout) findViewById(R.id.SaveLayout);
        // The water and electricity spinners sit inside these cards, and the code shows and hides
        // each card together with its spinner.
        waterCard     = (CardView) findViewById(R.id.yourcardid2);
        electricityCard     = (CardView) findViewById(R.id.yourcardid3);



        searchContactButton= (Button)  findViewById(R.id.buttonSearchContactBtnBC);
        searchContactButton.getBackground().setColorFilter(Color.parseColor("#e6dbce"), PorterDuff.Mode.MULTIPLY);
        searchContactButton.setOnClickListener(searchContactClick);
        searchTellContactButton= (Button)  findViewById(R.id.buttonSearchTellContactBtnBC);
        searchTellContactButton.getBackground().setColorFilter(Color.parseColor("#e6dbce"), PorterDuff.Mode.MULTIPLY);
        searchTellContactButton.setOnClickListener(searchTellContactClick);

        simIdLabel         = (TextView)    findViewById(R.id.TextViewSIM_ID);
        simIdField         = (EditText)    findViewById(R.id.editTextSIM_ID);

        fullNameLabel         = (TextView)    findViewById(R.id.TextViewFULL_NAME);
        fullNameField         = (EditText)    findViewById(R.id.editTextFULL_NAME);
        bornDateLayout         = (LinearLayout)    findViewById(R.id.LinearLayoutBORN_DATE);
        bornDateLabel         = (TextView)    findViewById(R.id.textViewBORN_DATE);
        bornDateField         = (EditText)    findViewById(R.id.editTextBORN_DATE);
        bornCityLabel         = (TextView)    findViewById(R.id.TextViewBORN_CITY);
        bornCityField         = (EditText)    findViewById(R.id.editTextBORN_CITY);
        accountLabel         = (TextView)    findViewById(R.id.TextViewAccBC);
        accountField         = (EditText)    findViewById(R.id.editTextAccBC);
        waterSpinner         = (Spinner)    findViewById(R.id.spinnerwatarmain);
        electricitySpinner         = (Spinner)    findViewById(R.id.spinnerelecmain);
        bornAddressLabel         = (TextView)    findViewById(R.id.TextViewBORN_ADDRESS);
        bornAddressField         = (EditText)    findViewById(R.id.editTextBORN_ADDRESS);
        identifiedIdLabel         = (TextView)    findViewById(R.id.TextViewIDENTIFIED_ID);
        identifiedIdField         = (EditText)    findViewById(R.id.editTextIDENTIFIED_ID);
        issueDateLayout         = (LinearLayout)    findViewById(R.id.LinearLayoutISSUE_DATE);
        issueDateLabel         = (TextView)    findViewById(R.id.textViewISSUE_DATE);

        issueDateField         = (EditText)    findViewById(R.id.editTextISSUE_DATE);
        issueCityLabel         = (TextView)    findViewById(R.id.TextViewISSUE_CITY);
        issueCityField         = (EditText)    findViewById(R.id.editTextISSUE_CITY);
        progNoField     = (EditText)    findViewById(R.id.editTextProgNoBC);
        quantityField   = (EditText)    findViewById(R.id.editTextQuantityBC);
        totalPriceField   = (EditText)    findViewById(R.id.editTextTotalPriceBC);
        notesField      = (EditText)    findViewById(R.id.editTextNotesBC);
        attachment0Field= (EditText)    findViewById(R.id.editTextUriAtt0BC);
        attachment1Field= (EditText)    findViewById(R.id.editTextUriAtt1BC);
        attachment2Field= (EditText)    findViewById(R.id.editTextUriAtt2BC);
        giveMeSpinner   = (Spinner)    findViewById(R.id.spinnerGiveMeBC);
        grantAutoBonusField   = (EditText)    findViewById(R.id.editTextGRANT_AUTO_BONUS);
        autoBonusValueField   = (EditText)    findViewById(R.id.editTextAUTO_BONUS_VALUE);
        manualBonusValueField   = (EditText)    findViewById(R.id.editTextMANAUL_BONUS_VALUE);
        phoneNoLabel    = (TextView)    findViewById(R.id.TextViewPhoneNoBC);
        progNoLabel     = (TextView)    findViewById(R.id.TextViewProgNoBC);
        tellNoLabel     = (TextView)    findViewById(R.id.TextViewTellNoBC);
        quantityLabel   = (TextView)    findViewById(R.id.TextViewQuantityBC);
        totalPriceLabel   = (TextView)    findViewById(R.id.textViewTotalPriceBC);
        giveMeLabel  = (TextView)    findViewById(R.id.textViewGiveMeBC);

        notesLabel      = (TextView)    findViewById(R.id.TextViewNotesBC);
        grantAutoBonusLabel      = (TextView)    findViewById(R.id.textViewGRANT_AUTO_BONUS);
        autoBonusLabel      = (TextView)    findViewById(R.id.textViewAUTO_BONUS_VALUE);
        manualBonusLabel      = (TextView)    findViewById(R.id.textViewMANAUL_BONUS_VALUE);
        attLabel        = (TextView)    findViewById(R.id.TextViewAttBC);
        att1Label        = (TextView)    findViewById(R.id.TextViewAtt1BC);
        att2Label        = (TextView)    findViewById(R.id.TextViewAtt2BC);
        // captureButton and the other capture, gallery and bar buttons are declared further down
        // the class. Java allows that, since they are only read inside methods.
        captureButton   = (Button)      findViewById(R.id.buttonCaptureBC);
        captureButton.getBackground().setColorFilter(Color.parseColor("#e6dbce"), PorterDuff.Mode.MULTIPLY);
        captureButton.setOnClickListener(captureClick);
        capture1Button   = (Button)      findViewById(R.id.buttonCapture1BC);
        capture1Button.getBackground().setColorFilter(Color.parseColor("#e6dbce"), PorterDuff.Mode.MULTIPLY);
        capture1Button.setOnClickListener(capture1Click);
        capture2Button   = (Button)      findViewById(R.id.buttonCapture2BC);
        capture2Button.getBackground().setColorFilter(Color.parseColor("#e6dbce"), PorterDuff.Mode.MULTIPLY);
        capture2Button.setOnClickListener(capture2Click);

        // The bar buttons are only tinted here and get no listener in this method. They must be
        // bound before setSimFieldsVisible below, which changes their visibility.
        bar1Button = (Button) findViewById(R.id.buttonBar1);
        bar1Button.getBackground().setColorFilter(Color.parseColor("#e6dbce"), PorterDuff.Mode.MULTIPLY);
        bar2Button = (Button) findViewById(R.id.buttonBar2);
        bar2Button.getBackground().setColorFilter(Color.parseColor("#e6dbce"), PorterDuff.Mode.MULTIPLY);
        checkSolfahButton   = (Button)      findViewById(R.id.buttonCheckSolfah);
        checkSolfahButton.getBackground().setColorFilter(Color.parseColor("#e6dbce"), PorterDuff.Mode.MULTIPLY);
        checkSolfahButton.setOnClickListener(checkSolfahClick);

        galleryButton   = (Button)      findViewById(R.id.buttonGularyBC);
        galleryButton.getBackground().setColorFilter(Color.parseColor("#e6dbce"), PorterDuff.Mode.MULTIPLY);
        galleryButton.setOnClickListener(galleryClick);
        gallery1Button   = (Button)      findViewById(R.id.buttonGulary1BC);
        gallery1Button.getBackground().setColorFilter(Color.parseColor("#e6dbce"), PorterDuff.Mode.MULTIPLY);
        gallery1Button.setOnClickListener(gallery1Click);
        gallery2Button   = (Button)      findViewById(R.id.buttonGulary2BC);
        gallery2Button.getBackground().setColorFilter(Color.parseColor("#e6dbce"), PorterDuff.Mode.MULTIPLY);
        gallery2Button.setOnClickListener(gallery2Click);

        phoneNoField    = (AutoCompleteTextView)    findViewById(R.id.actvToPhoneNumberBC);
        tellNoField    = (AutoCompleteTextView)    findViewById(R.id.actvToTellNumberBC);
        // Every optional input starts hidden, and onProductSelected later reveals what the chosen
        // product needs. onCategorySelected("0") below repeats this hiding, so this block only
        // shapes the screen until that call.
        phoneNoLabel.setVisibility(View.GONE);
        searchContactButton.setVisibility(View.GONE);
        phoneNoField.setVisibility(View.GONE);
        mobileNoLayout.setVisibility(View.GONE);
        progNoLabel.setVisibility(View.GONE);
        progNoField.setVisibility(View.GONE);
        tellNoLabel.setVisibility(View.GONE);
        searchTellContactButton.setVisibility(View.GONE);
        tellNoField.setVisibility(View.GONE);
        tellNoLayout.setVisibility(View.GONE);
        attLabel.setVisibility(View.GONE);
        attachment0Field.setVisibility(View.GONE);
        captureButton.setVisibility(View.GONE);
        galleryButton.setVisibility(View.GONE);
        attLayout.setVisibility(View.GONE);
        att1Label.setVisibility(View.GONE);
        attachment1Field.setVisibility(View.GONE);
        capture1Button.setVisibility(View.GONE);
        gallery1Button.setVisibility(View.GONE);
        att1Layout.setVisibility(View.GONE);
        att2Label.setVisibility(View.GONE);
        attachment2Field.setVisibility(View.GONE);
        capture2Button.setVisibility(View.GONE);
        gallery2Button.setVisibility(View.GONE);
        att2Layout.setVisibility(View.GONE);
        quantityLabel.setVisibility(View.GONE);
        quantityField.setVisibility(View.GONE);
        totalPriceLabel.setVisibility(View.GONE);
        totalPriceField.setVisibility(View.GONE);
        grantAutoBonusLabel.setVisibility(View.GONE);
        grantAutoBonusField.setVisibility(View.GONE);
        autoBonusLabel.setVisibility(View.GONE);
        autoBonusValueField.setVisibility(View.GONE);
        manualBonusLabel.setVisibility(View.GONE);
        manualBonusValueField.setVisibility(View.GONE);
        giveMeLabel.setVisibility(View.GONE);
        giveMeSpinner.setVisibility(View.GONE);
        checkSolfahButton.setVisibility(View.GONE);
        notesLabel.setVisibility(View.GONE);
        notesField.setVisibility(View.GONE);
        queryButton.setVisibility(View.GONE);
        accountLabel.setVisibility(View.GONE);
        accountField.setVisibility(View.GONE);
        waterSpinner.setVisibility(View.GONE);
        electricitySpinner.setVisibility(View.GONE);
        waterCard.setVisibility(View.GONE);
        electricityCard.setVisibility(View.GONE);

        // Hides the SIM and identity inputs and clears their texts. It must come after bar1Button
        // and bar2Button are bound, because it changes their visibility too.
        this.setSimFieldsVisible("0");

        // The date buttons open the pickers. The pickers write into the EditTexts, which still
        // accept typed text.
        bornDateButton= (Button) findViewById(R.id.buttonBORN_DATE);
        bornDateButton.setOnClickListener(bornDateClick);

        // One picker instance is built here and reused by showBornDatePicker. A reopened dialog
        // therefore shows the last date picked, not today.
        bornDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar         setDateCal = Calendar.getInstance();
                // DatePicker months count from 0, like Calendar's, so they pass straight through.
                // Month index 2 with day 5 formats as 05-03 followed by the year. Calendar.set
                // leaves the time of day untouched, and the pattern ignores it.
                setDateCal.set(year, month, day);
                bornDateField.setText(dateFormat.format(setDateCal.getTime()));
            }},
                dateCal.get(Calendar.YEAR),
                dateCal.get(Calendar.MONTH),
                dateCal.get(Calendar.DAY_OF_MONTH));

        // Starts with today's date. onCategorySelected later calls setSimFieldsVisible("0"), which
        // clears this text again until the user picks a date.
        bornDateField.setText(dateFormat.format(dateCal.getTime()));

        issueDateButton= (Button) findViewById(R.id.buttonISSUE_DATE);
        issueDateButton.setOnClickListener(issueDateClick);

        issueDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar         setDateCal = Calendar.getInstance();
                setDateCal.set(year, month, day);
                issueDateField.setText(dateFormat.format(setDateCal.getTime()));
            }},
                dateCal.get(Calendar.YEAR),
                dateCal.get(Calendar.MONTH),
                dateCal.get(Calendar.DAY_OF_MONTH));

        // Same as the birth date: today's date here, cleared again by setSimFieldsVisible("0")
        // during the category reset.
        issueDateField.setText(dateFormat.format(dateCal.getTime()));
        // category list
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Runs for each category selection, including the one the Spinner reports after its
            // first layout. Errors, such as a null view, are shown as a toast with the exception
            // message.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Category rows read like "12:Name". The text before the first colon is the
                    // id, so the placeholder "0: ..." yields "0", which makes onCategorySelected
                    // hide the product area.
                    String selectedItem = ((TextView) view).getText().toString();
                    String selectedCategory = selectedItem.split("\\:")[0];

                    // the first selection made while the screen is set up is skipped
                    if(categoryFlag.equals("NO"))
                        onCategorySelected(selectedCategory);
                    // Assigned after the test, so the callback that finds "YES" skips the call and
                    // opens the gate for the rest.
                    categoryFlag = "NO";
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // product list
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Product rows are built as "id:name", but the placeholder is "0 : ...", so it
                // yields "0 " with a trailing space. That value reaches the second branch of
                // onProductSelected, which clears the same state before searching the table.
                String selectedItem = ((TextView) view).getText().toString();
                String selectedProduct = selectedItem.split("\\:")[0];

                // onProductSelected reloads every flag and visibility for the new row, so a
                // product change discards earlier typing in quantity, notes and program number.
                onProductSelected(selectedProduct);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // give me
        giveMeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Entries are "0: ..." and "<value>: ...", built by fillGiveMeSpinner, so the text
                // before the colon is 0 or the product's give-me amount. That text goes through
                // Float.parseFloat.
                String selectedItem = ((TextView) view).getText().toString();
                String giveMeSelected = selectedItem.split("\\:")[0];

                // Recomputes the displayed total from quantity, unit price and the give-me amount.
                // This is the same arithmetic as the quantity TextWatcher, so changing either
                // input refreshes the total.
                if(giveMeEnabled.equalsIgnoreCase("1") )
                {
                    if(quantityRequired.equalsIgnoreCase("1") )
                    {
                        if(quantityField.getText() != null )
                        {
                            if(!TextUtils.isEmpty(quantityField.getText().toString())) {

                                // Quantity 3, price 2.5 and give-me 1.25 give 3 × 2.5 + 1.25 =
                                // 8.75.
                                float totalPrice = Float.parseFloat(quantityField.getText().toString()) * productPrice + Float.parseFloat(giveMeSelected);

                                // Rounds to two decimals: 8.756 becomes 875.6, rounds to 876, and
                                // 876 / 100 is 8.76. String.valueOf of the double then prints it,
                                // so 15 appears as 15.0.
                                double temp = Math.round(totalPrice * 100.0);
                                double roundoff = temp / 100;
                                totalPriceField.setText(String.valueOf(roundoff));
                            }
                            else
                            {
                                // With no quantity typed yet, the total is the give-me amount
                                // alone. For example, "1.25" is shown as 1.25.
                                totalPriceField.setText(String.valueOf(Float.parseFloat(giveMeSelected)));
                            }
                        }
                        else
                        {
                            totalPriceField.setText(String.valueOf(Float.parseFloat(giveMeSelected)));
                        }
                    }
                    else
                    {
                        // Without a quantity requirement, the unit price is counted once. Price 10
                        // plus give-me 5 shows 15.0.
                        float totalPrice = productPrice + Float.parseFloat(giveMeSelected);

                        double temp = Math.round(totalPrice * 100.0);
                        double roundoff = temp / 100;
                        totalPriceField.setText(String.valueOf(roundoff));
                    }
                }
                else
                {
                    // Give-me disabled: the total is quantity times price, or just the price when
                    // quantity is not required.
                    if(quantityRequired.equalsIgnoreCase("1") )
                    {
                        if(quantityField.getText() != null )
                        {
                            if(!TextUtils.isEmpty(quantityField.getText().toString())) {

                                // Quantity 4 at price 2.5 gives 10.0. The float product widens to
                                // double before rounding.
                                double totalPrice = Float.parseFloat(quantityField.getText().toString()) * productPrice;

                                double temp = Math.round(totalPrice * 100);
                                double roundoff = temp / 100;
                                totalPriceField.setText(String.valueOf(roundoff));
                            }
                            else
                            {
                                // An empty quantity shows "0.0", which is String.valueOf(0f).
                                totalPriceField.setText(String.valueOf(0f));
                            }

                        }
                        else
                        {
                            totalPriceField.setText(String.valueOf(0f));
                        }
                    }
                    else
                    {
                        // Quantity not required: the unit price, rounded to two decimals, for
                        // example 2.499 shown as 2.5.
                        double totalPrice = productPrice ;

                        double temp = Math.round(totalPrice * 100);
                        double roundoff = temp / 100;
                        totalPriceField.setText(String.valueOf(roundoff));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // The category spinner is filled before the reset, so its placeholder entry exists at
        // position 0.
        fillCategorySpinner();
        // Hides every optional input and gives the flag fields values. Several of them, such as
        // mobileRequired and minQuantity, are null until this call.
        onCategorySelected("0");
        // Fixed region lists. Their ids are read only when a product row sets waterRequired or
        // electricityRequired to "1".
        this.fillWaterSpinner();
        this.fillElectricitySpinner();
        // Recomputes the total on each keystroke in the quantity field, using the same branches as
        // the give-me listener above. The selected give-me entry is read from the spinner each
        // time.
        quantityField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(giveMeEnabled.equalsIgnoreCase("1") )
                {
                    // getSelectedItem returns the adapter's string entry, the same "value: ..."
                    // text that fillGiveMeSpinner built.
                    String giveMeItem      = giveMeSpinner.getSelectedItem().toString();
                    String giveMeSelected      = giveMeItem.split("\\:")[0];
                    if(quantityRequired.equalsIgnoreCase("1") )
                    {
                        if(quantityField.getText() != null )
                        {
                            if(!TextUtils.isEmpty(quantityField.getText().toString())) {

                                // Same formula as the give-me listener: typed quantity times unit
                                // price, plus the selected give-me amount, then rounded to two
                                // decimals.
                                float totalPrice = Float.parseFloat(quantityField.getText().toString()) * productPrice + Float.parseFloat(giveMeSelected);

                                double temp = Math.round(totalPrice * 100.0);
                                double roundoff = temp / 100;
                                totalPriceField.setText(String.valueOf(roundoff));
                            }
                            else
                            {
                                totalPriceField.setText(String.valueOf(Float.parseFloat(giveMeSelected)));
                            }
                        }
                        else
                        {
                            totalPriceField.setText(String.valueOf(Float.parseFloat(giveMeSelected)));
                        }
                    }
                    else
                    {
                        float totalPrice = productPrice + Float.parseFloat(giveMeSelected);

                        double temp = Math.round(totalPrice * 100.0);
                        double roundoff = temp / 100;
                        totalPriceField.setText(String.valueOf(roundoff));
                    }
                }
                else
                {
                    if(quantityRequired.equalsIgnoreCase("1") )
                    {
                        if(quantityField.getText() != null )
                        {
                            if(!TextUtils.isEmpty(quantityField.getText().toString())) {

                                double totalPrice = Float.parseFloat(quantityField.getText().toString()) * productPrice;

                                double temp = Math.round(totalPrice * 100);
                                double roundoff = temp / 100;
                                totalPriceField.setText(String.valueOf(roundoff));
                            }
                            else
                            {
                                totalPriceField.setText(String.valueOf(0f));
                            }

                        }
                        else
                        {
                            totalPriceField.setText(String.valueOf(0f));
                        }
                    }
                    else
                    {
                        double totalPrice = productPrice ;

                        double temp = Math.round(totalPrice * 100);
                        double roundoff = temp / 100;
                        totalPriceField.setText(String.valueOf(roundoff));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Selects the incoming category in the spinner. That selection's callback finds
        // categoryFlag still "YES", so onCategorySelected is not reached through the listener.
        categorySpinner.setSelection(Integer.parseInt(selectedCateIndexId));
        // The direct call builds the product list for the incoming category at once, instead of
        // waiting for the listener.
        onCategorySelected(selectedCateId);
    }


    /**
     * Renders one line of text into a new transparent ARGB_8888 bitmap sized to the text. The text
     * must be non-empty: an empty string measures 0 pixels wide, and Bitmap.createBitmap rejects a
     * zero width.
     */
    public static Bitmap createTextBitmap(String text, float textSize, int textColor) {

        // Get text dimensions
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Drawing at y = -ascent puts the top of the tallest glyph at row 0 of the bitmap.
        float baseline = -textPaint.ascent(); // ascent() is negative
        // measureText returns a float, and the cast truncates it. A width of 79.8 becomes 79
        // pixels.
        int width = (int) textPaint.measureText(text);
        // Height spans ascent plus descent. If ascent() were -37.1 and descent() 9.8, the baseline
        // would be 37.1 and the height (int) 46.9 = 46.
        int height = (int) (baseline + textPaint.descent());
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);


// Draw the text
        canvas.drawText(text, 0, baseline, textPaint);

        return image;
    }

    /**
     * Listener fields like this are assigned at construction, so onCreate can attach them even
     * though they are declared after it.
     */
    private View.OnClickListener bornDateClick = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            showBornDatePicker(view);
        }
    };

    private View.OnClickListener issueDateClick = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            showIssueDatePicker(view);
        }
    };

    /**
     * Shared by saveButton and the Snackbar action on the floating button. Both routes end in
     * validateAndSave.
     */
    private View.OnClickListener saveClick = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            validateAndSave(view);
        }
    };

    private View.OnClickListener cancelClick = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            cancelOrder(view);
        }
    };

    /**
     * Attached to queryButton, which onProductSelected shows only when product column 16 is "1".
     */
    private View.OnClickListener queryClick = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            submitQuery(view);
        }
    };

    /**
     * Both contact searches open SearchContactActivity. Only the request code, 1 or 8, tells
     * onActivityResult which field receives the number.
     */
    private View.OnClickListener searchContactClick = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            searchContact(view);
        }
    };

    private View.OnClickListener searchTellContactClick = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            searchTellContact(view);
        }
    };

    /**
     * Shows the picker built in onCreate. Any exception is printed to standard error, and the
     * screen carries on.
     */
    private void showBornDatePicker(View v)
    {
        try {
            bornDatePicker.show();
        }catch (Exception e)
        {
            System.err.println(e);
        }
    }

    private void showIssueDatePicker(View v)
    {
        try {
            issueDatePicker.show();
        }catch (Exception e)
        {
            System.err.println(e);
        }
    }

    /**
     * Reads all inputs, strips separators from the typed fields, applies the
     * product's flags, and calls submitOrder only if every check passes. Nothing happens while
     * productId is 0, and exceptions are only printed.
     */
    private void validateAndSave(View v)
    {
        // Any exception thrown inside, such as a NumberFormatException from a quantity too large
        // for an int, is only printed, so the press ends without a message to the user.
        try {
            // Until a product row has loaded successfully, productId is 0, and a save press does
            // nothing at all.
            if (this.productId > 0) {

                // The regular expression is a character class, so each listed character becomes a
                // space. For example, "71:23" becomes "71 23". A replaced character still counts
                // toward the length checks below.
                this.phoneNo = this.phoneNoField.getText().toString().replaceAll("[,;:@#|]", " ");
                this.progNo = this.progNoField.getText().toString().replaceAll("[,;:@#|]", " ");
                this.tellNo = this.tellNoField.getText().toString().replaceAll("[,;:@#|]", " ");
                // The account number goes through the same separator replacement, spelled as one
                // replace call per character.
                this.accountNo = this.accountField.getText().toString();
                // The request is one string of KEY:value pairs joined by commas, so a comma or
                // colon inside a value would split or shift fields. Those characters and the other
                // listed ones become spaces in every typed value; for example "12,5:A" becomes
                // "12 5 A". Quantity is checked as a whole number instead.
                this.accountNo = this.accountNo.replace(',', ' ');
                this.accountNo = this.accountNo.replace(';', ' ');
                this.accountNo = this.accountNo.replace(':', ' ');
                this.accountNo = this.accountNo.replace('@', ' ');
                this.accountNo = this.accountNo.replace('#', ' ');
                this.accountNo = this.accountNo.replace('|', ' ');
                // Quantity is not cleaned. The digits-only test below rejects separators in it
                // instead.
                quantity = quantityField.getText().toString();
                simId = simIdField.getText().toString();
                simId = simId.replace(',', ' ');
                simId = simId.replace(';', ' ');
                simId = simId.replace(':', ' ');
                simId = simId.replace('@', ' ');
                simId = simId.replace('#', ' ');
                simId = simId.replace('|', ' ');
                fullName = fullNameField.getText().toString();
                fullName = fullName.replace(',', ' ');
                fullName = fullName.replace(';', ' ');
                fullName = fullName.replace(':', ' ');
                fullName = fullName.replace('@', ' ');
                fullName = fullName.replace('#', ' ');
                fullName = fullName.replace('|', ' ');
                bornDate = bornDateField.getText().toString();
                bornDate = bornDate.replace(',', ' ');
                bornDate = bornDate.replace(';', ' ');
                bornDate = bornDate.replace(':', ' ');
                bornDate = bornDate.replace('@', ' ');
                bornDate = bornDate.replace('#', ' ');
                bornDate = bornDate.replace('|', ' ');
                bornCity = bornCityField.getText().toString();
                bornCity = bornCity.replace(',', ' ');
                bornCity = bornCity.replace(';', ' ');
                bornCity = bornCity.replace(':', ' ');
                bornCity = bornCity.replace('@', ' ');
                bornCity = bornCity.replace('#', ' ');
                bornCity = bornCity.replace('|', ' ');
                bornAddress = bornAddressField.getText().toString();
                bornAddress = bornAddress.replace(',', ' ');
                bornAddress = bornAddress.replace(';', ' ');
                bornAddress = bornAddress.replace(':', ' ');
                bornAddress = bornAddress.replace('@', ' ');
                bornAddress = bornAddress.replace('#', ' ');
                bornAddress = bornAddress.replace('|', ' ');
                identifiedId = identifiedIdField.getText().toString();
                identifiedId = identifiedId.replace(',', ' ');
                identifiedId = identifiedId.replace(';', ' ');
                identifiedId = identifiedId.replace(':', ' ');
                identifiedId = identifiedId.replace('@', ' ');
                identifiedId = identifiedId.replace('#', ' ');
                identifiedId = identifiedId.replace('|', ' ');
                issueDate = issueDateField.getText().toString();
                issueDate = issueDate.replace(',', ' ');
                issueDate = issueDate.replace(';', ' ');
                issueDate = issueDate.replace(':', ' ');
                issueDate = issueDate.replace('@', ' ');
                issueDate = issueDate.replace('#', ' ');
                issueDate = issueDate.replace('|', ' ');
                issueCity = issueCityField.getText().toString();
                issueCity = issueCity.replace(',', ' ');
                issueCity = issueCity.replace(';', ' ');
                issueCity = issueCity.replace(':', ' ');
                issueCity = issueCity.replace('@', ' ');
                issueCity = issueCity.replace('#', ' ');
                issueCity = issueCity.replace('|', ' ');

                // Turns the spinner choice into the two request values. The "0" entry sends
                // GIVE_ME 0 with value 0, and the other entry sends GIVE_ME 1 with its amount,
                // such as 1.25.
                if( this.giveMeEnabled.equalsIgnoreCase("1") )
                {
                    String giveMeItem      = this.giveMeSpinner.getSelectedItem().toString();
                    String giveMeSelected      = giveMeItem.split("\\:")[0];
                    if (giveMeSelected.equalsIgnoreCase("0")) {
                        this.giveMe = "0";
                        this.giveMeValue = "0";
                    } else {
                        this.giveMe = "1";
                        this.giveMeValue = giveMeSelected;
                    }
                }
                else
                {
                    this.giveMe = "0";
                    this.giveMeValue = "0";
                }

                // Notes get the same separator replacement. An empty result becomes "---" just
                // before submitOrder is called.
                notes               = this.notesField.getText().toString().replaceAll("[,;:@#|]", " ");

                // The checks do not stop at the first failure. Each failing check sets its own
                // error and cancel, so several fields can show errors from one press.
                boolean cancel = false;
                View focusView = null;
                if (this.productId > 0) {
                    // A negative price blocks the save. The error is attached to the phone field,
                    // and none of the other checks run.
                    if (this.productPrice < 0) {
                        phoneNoField.setError(getString(R.string.no_price_data));
                        focusView = phoneNoField;
                        cancel = true;
                    } else {
                        // Only the length and the first character are checked. "712345678" passes,
                        // "71234567" fails on length and "812345678" fails on the prefix.
                        // Emptiness is tested before spaces are removed.
                        if (this.mobileRequired.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(phoneNo)) {
                                phoneNoField.setError(getString(R.string.error_field_required));
                                focusView = phoneNoField;
                                cancel = true;
                            } else {
                                if (phoneNo.length() != 9) {
                                    phoneNoField.setError(getString(R.string.MobileNumberHent));
                                    focusView = phoneNoField;
                                    cancel = true;
                                } else {
                                    if (!phoneNo.startsWith("7")) {
                                        phoneNoField.setError(getString(R.string.error_invalid_data));
                                        focusView = phoneNoField;
                                        cancel = true;
                                    }
                                }
                            }
                        } else {
                            // Inputs the product does not use are sent as "---".
                            this.phoneNo = "---";
                        }
                        if (this.progNoRequired.equalsIgnoreCase("1")) {
                            // Spaces are removed before the emptiness test, so a value made only
                            // of spaces, or only of separators that became spaces, counts as
                            // empty.
                            if (TextUtils.isEmpty(progNo.replace(" ", ""))) {
                                progNoField.setError(getString(R.string.error_field_required));
                                focusView = progNoField;
                                cancel = true;
                            }
                        } else {
                            this.progNo = "---";
                        }
                        // The account number has no format rule, only the non-empty test.
                        if (this.accountRequired.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(accountNo.replace(" ", ""))) {
                                accountField.setError(getString(R.string.error_field_required));
                                focusView = accountField;
                                cancel = true;
                            }
                        } else {
                            this.accountNo = "---";
                        }
                        // The else-if means that when both region flags are "1", only the water
                        // spinner is checked and used. The electricity spinner is consulted only
                        // when water is not required.
                        if (this.waterRequired.equalsIgnoreCase("1")) {
                            String waterItem = this.waterSpinner.getSelectedItem().toString();
                            String waterId      = waterItem.split("\\:")[0];
                            // Region entries read "5 : name", so the text before the colon is "5 "
                            // and removing spaces leaves "5". The placeholder gives "0", which
                            // fails the check below.
                            waterId=waterId.replace(" ","");
                            // A spinner cannot show an error text, so this failure only moves
                            // focus and blocks the save.
                            if (waterId.equalsIgnoreCase("0"))
                            {
                                focusView = this.waterSpinner;
                                cancel = true;
                            }
                            else
                            this.mainId = waterId;
                        }
                        else if (this.electricityRequired.equalsIgnoreCase("1"))
                        {
                            // Same parsing as the water spinner. Its placeholder entry also maps
                            // to "0".
                            String electricityItem = this.electricitySpinner.getSelectedItem().toString();
                            String electricityId      = electricityItem.split("\\:")[0];
                            electricityId=electricityId.replace(" ","");
                            if (electricityId.equalsIgnoreCase("0"))
                            {
                                focusView = this.electricitySpinner;
                                cancel = true;
                            }
                            else
                                this.mainId = electricityId;
                        }
                        else
                        {
                            // With no region type required, vMAIN_ID is sent as "0".
                            this.mainId = "0";
                        }
                        // Telephone numbers must be 8 characters and start with "0". For example,
                        // "01234567" passes and "11234567" fails.
                        if (this.tellNoRequired.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(tellNo.replace(" ", ""))) {
                                tellNoField.setError(getString(R.string.error_field_required));
                                focusView = tellNoField;
                                cancel = true;
                            }
                            else if(tellNo.length() != 8)
                            {
                                tellNoField.setError(getString(R.string.TellNumberHent));
                                focusView = tellNoField;
                                cancel = true;
                            }
                            else if(!tellNo.startsWith("0"))
                            {
                                tellNoField.setError(getString(R.string.error_invalid_data));
                                focusView = tellNoField;
                                cancel = true;
                            }


                        } else {
                            // A tell number the product does not need is sent as "---".
                            this.tellNo = "---";
                        }
                        // Attachments are checked from the stored Base64 strings, not from the
                        // path texts. Only onActivityResult fills them, and a long toast is the
                        // user's only sign of this failure.
                        if (this.att0Required.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(att0Value.replace(" ", "")))
                            {
                                Toast.makeText(getApplicationContext(), "يجب عليك تحميل المرفق اولاً", Toast.LENGTH_LONG).show();

                                focusView = attachment0Field;
                                cancel = true;




                            } else {
                                // The length check rejects the placeholders: "0" has 1 character
                                // and "---" has 3, while any encoded JPEG is far longer than 10.
                                if(att0Value.length() < 10)
                                {
                                    Toast.makeText(getApplicationContext(), "يجب عليك تحميل المرفق اولاً", Toast.LENGTH_LONG).show();

                                    focusView = attachment0Field;
                                    cancel = true;
                                }
                            }
                        } else {
                            // Once set to "---", the slot keeps that value across later presses
                            // until a new image replaces it through onActivityResult.
                            this.att0Value = "---";
                        }

                        // Slot 1 repeats the slot 0 rule, using att1Required and att1Value.
                        if (this.att1Required.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(att1Value.replace(" ", ""))) {

                                Toast.makeText(getApplicationContext(), "يجب عليك تحميل المرفق اولاً", Toast.LENGTH_LONG).show();
                                focusView = attachment1Field;
                                cancel = true;


                            } else {
                                if(att1Value.length() < 10)
                                {
                                    Toast.makeText(getApplicationContext(), "يجب عليك تحميل المرفق اولاً", Toast.LENGTH_LONG).show();

                                    focusView = attachment1Field;
                                    cancel = true;
                                }
                            }
                        } else {
                            this.att1Value = "---";
                        }
                        if (this.att2Required.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(att2Value.replace(" ", ""))) {
                                Toast.makeText(getApplicationContext(), "يجب عليك تحميل المرفق اولاً", Toast.LENGTH_LONG).show();
                                focusView = attachment2Field;
                                cancel = true;


                            } else {
                                if(att2Value.length() < 10)
                                {
                                    Toast.makeText(getApplicationContext(), "يجب عليك تحميل المرفق اولاً", Toast.LENGTH_LONG).show();

                                    focusView = attachment2Field;
                                    cancel = true;
                                }
                            }
                        } else {
                            this.att2Value = "---";
                        }
                        // A digits-only value beyond the int range, such as "9999999999", makes
                        // Integer.parseInt throw. The outer catch only prints it, so the press
                        // ends without an error on the field.
                        if (this.quantityRequired.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(quantity.replace(" ", ""))) {

                                quantityField.setError(getString(R.string.error_field_required));
                                focusView = quantityField;
                                cancel = true;

                            } else {

                                // A quantity that is not a whole number, such as "2.5", gets
                                // the invalid-data error. minQuantity stays "0" unless the
                                // product row supplies column 15.
                                if(!TextUtils.isDigitsOnly(this.quantity) || Integer.parseInt(this.quantity) < Integer.parseInt(this.minQuantity))
                                {
                                    quantityField.setError(getString(R.string.error_invalid_data));
                                    focusView = quantityField;
                                    cancel = true;
                                }
                            }
                        } else {
                            // Products without a quantity input are sent with quantity "1".
                            this.quantity = "1";
                        }

                        // The SIM and identity checks from here on only test that each value is
                        // non-empty. The dates are accepted in whatever form the field holds,
                        // either typed or set by a picker.
                        if (this.simIdRequired.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(simId)) {
                                simIdField.setError(getString(R.string.error_field_required));
                                focusView = simIdField;
                                cancel = true;
                            }
                        } else {

                            this.simId = "---";
                        }
                        if (this.fullNameRequired.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(fullName)) {
                                fullNameField.setError(getString(R.string.error_field_required));
                                focusView = fullNameField;
                                cancel = true;
                            }
                        } else {
                            this.fullName = "---";
                        }
                        // A birth date can only be empty if the user cleared it or no date was
                        // picked, because setSimFieldsVisible blanks it whenever these inputs are
                        // reset.
                        if (this.bornDateRequired.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(bornDate)) {
                                bornDateField.setError(getString(R.string.error_field_required));
                                focusView = bornDateField;
                                cancel = true;
                            }
                        } else {
                            this.bornDate = "---";
                        }
                        if (this.bornCityRequired.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(bornCity)) {
                                bornCityField.setError(getString(R.string.error_field_required));
                                focusView = bornCityField;
                                cancel = true;
                            }
                        } else {
                            this.bornCity = "---";
                        }
                        if (this.bornAddressRequired.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(bornAddress)) {
                                bornAddressField.setError(getString(R.string.error_field_required));
                                focusView = bornAddressField;
                                cancel = true;
                            }
                        } else {
                            this.bornAddress = "---";
                        }
                        if (this.identifiedIdRequired.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(identifiedId)) {
                                identifiedIdField.setError(getString(R.string.error_field_required));
                                focusView = identifiedIdField;
                                cancel = true;
                            }
                        } else {
                            this.identifiedId = "---";
                        }

                        if (this.issueDateRequired.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(issueDate)) {
                                issueDateField.setError(getString(R.string.error_field_required));
                                focusView = issueDateField;
                                cancel = true;
                            }
                        } else {
                            this.issueDate = "---";
                        }
                        if (this.issueCityRequired.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(issueCity)) {
                                issueCityField.setError(getString(R.string.error_field_required));
                                focusView = issueCityField;
                                cancel = true;
                            }
                        } else {
                            this.issueCity = "---";
                        }

                    }
                } else {
                    phoneNoField.setError(getString(R.string.error_field_required));
                    focusView = phoneNoField;
                    cancel = true;
                }

                // focusView is non-null whenever cancel is true, because each check that sets
                // cancel also sets a view.
                if (cancel) {
                    // focus the last field that failed validation
                    focusView.requestFocus();
                } else {
                    // Keeps NOTES from being an empty value in the request string.
                    if (TextUtils.isEmpty(notes))
                        notes = "---";
                    // submitOrder reads the cleaned field values set above, not the views, so it
                    // must run after these assignments.
                    submitOrder(v);
                }
            }
        } catch (Exception e) {
            // Failures print both the exception and its message. No dialog or toast is shown.
            System.err.println(e);
        System.out.println(e.getMessage());
        }


    }

    /**
     * Builds the KEY:value request for a new order and sends it with the three attachment strings.
     * It relies on validateAndSave having filled every value field first.
     */
    private void submitOrder(View v)
    {
        try {
            // Called before the command and data fields of the shared AppData.serviceRequest are
            // written.
            MainActivity.prepareRequest();
            // The command code is both stored on the request object and passed back into its
            // sendRequest below.
            AppData.serviceRequest.command      = "CMD0000000038";
            // Values are concatenated raw into the KEY:value list, which is why the typed fields
            // were stripped of separators in validateAndSave. The ATT_VALUE keys
            // stay empty here; the encoded images are passed separately as the last three
            // arguments of sendRequest.
            AppData.serviceRequest.requestData  = "TO_NUMBER:"+phoneNo+
                    ",PRODUCT_ID:"+productId+
                    ",PRODUCT_PRICE:"+productPrice+
                    ",PRODUCT_PROG_NO:"+progNo+
                    ",PRODUCT_TELL_NO:"+tellNo+
                    ",PRODUCT_QUANTITY:"+quantity+
                    ",PRODUCT_GIVE_ME:"+giveMe+
                    ",PRODUCT_GIVE_ME_VALUE:"+giveMeValue+
                    ",NOTES:"+notes+
                    ",HAVE_ATT:"+att0Required+
                    ",ATT_VALUE:,HAVE_ATT1:"+
                    att1Required+
                    ",ATT_VALUE1:,HAVE_ATT2:"+
                    att2Required+
                    ",ATT_VALUE2:"+
                    ",ACTIVE_SIM_TYPE_ID:"+
                    activeSimTypeId+
                    ",SIM_ID:"+simId+
                    ",FULL_NAME:"+fullName+
                    ",BORN_DATE:"+bornDate+
                    ",BORN_CITY:"+bornCity+
                    ",BORN_ADDRESS:"+bornAddress+
                    ",IDENTIFIED_TYPE:"+identifiedType+
                    ",IDENTIFIED_ID:"+identifiedId+

                    ",ISSUE_DATE:"+issueDate+
                    ",ISSUE_CITY:"+issueCity+
                    ",vACC_NUMBER:"+this.accountNo+
                    ",vMAIN_ID:"+this.mainId;



            // The screen closes with RESULT_OK once the server has answered. Without an answer it
            // shows the connection message and stays open with what the user entered.
            if(! AppData.serviceRequest.sendRequest(v,AppData.serviceRequest.command, AppData.serviceRequest.requestData, att0Value, att1Value, att2Value)) {
                // On failure the connection message goes to MainActivity.showMessage and the
                // method returns, so finish is skipped.
                MainActivity.showMessage("لا يوجد اتصال , يرجى المحاولة مرة اخرى");
                return;
            }
            // RESULT_OK with an empty intent tells the caller that the order was sent.
            setResult(RESULT_OK,new Intent());
            finish();
        }
        catch (Exception e)
        {
            System.err.println(e);
        }
    }


  /**
   * Sends the first block of submitOrder's fields under another command code. It does not call
   * MainActivity.prepareRequest and leaves out the SIM, identity, account and region keys. The
   * result of sendRequest is not checked, so the screen stays open. It runs from the confirmation
   * dialog built in confirmCheckSolfah.
   */
  private  void checkSolfah(View v) {
              try {
                  AppData.serviceRequest.command = "CMD0000000042";
                  // The values come from the fields confirmCheckSolfah has just cleaned.
                  // Attachment values travel as the last three arguments, as in submitOrder.
                  AppData.serviceRequest.requestData = "TO_NUMBER:" + phoneNo +
                          ",PRODUCT_ID:" + productId +
                          ",PRODUCT_PRICE:" + productPrice +
                          ",PRODUCT_PROG_NO:" + progNo +
                          ",PRODUCT_TELL_NO:" + tellNo +
                          ",PRODUCT_QUANTITY:" + quantity +
                          ",PRODUCT_GIVE_ME:" + giveMe +
                          ",PRODUCT_GIVE_ME_VALUE:" + giveMeValue +
                          ",NOTES:" + notes +
                          ",HAVE_ATT:" + att0Required +
                          ",ATT_VALUE:,HAVE_ATT1:" +
                          att1Required +
                          ",ATT_VALUE1:,HAVE_ATT2:" +
                          att2Required +
                          ",ATT_VALUE2:";


                  AppData.serviceRequest.sendRequest(v, AppData.serviceRequest.command, AppData.serviceRequest.requestData, att0Value, att1Value, att2Value);
              } catch (Exception e) {
                  System.err.println(e);
              }
          }

    /**
     * Closes the screen with RESULT_CANCELED and sends nothing. Anything typed is dropped.
     */
    private void cancelOrder(View v)
    {
        try
        {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        catch (Exception e)
        {
            System.err.println(e);
        }
    }

    /**
     * Checks only the phone and tell number rules, then sends a query under another command code.
     * Values such as progNo, quantity, giveMe and notes are whatever the last validateAndSave or
     * confirmCheckSolfah run left in the fields. Before any such run they are null and concatenate
     * as the text "null".
     */
    private void submitQuery(View v)
    {
        try {
            // Only these two inputs are read fresh here. The rest of the payload reuses stored
            // fields.
            this.phoneNo = this.phoneNoField.getText().toString().replaceAll("[,;:@#|]", " ");
            this.tellNo = this.tellNoField.getText().toString().replaceAll("[,;:@#|]", " ");

            boolean cancel = false;
            View focusView = null;

            // Same mobile rule as validateAndSave: 9 characters starting with "7", or "---" when
            // not required.
            if (this.mobileRequired.equalsIgnoreCase("1")) {
                if (TextUtils.isEmpty(phoneNo)) {
                    phoneNoField.setError(getString(R.string.error_field_required));
                    focusView = phoneNoField;
                    cancel = true;
                } else {
                    if (phoneNo.length() != 9) {
                        phoneNoField.setError(getString(R.string.MobileNumberHent));
                        focusView = phoneNoField;
                        cancel = true;
                    } else {
                        if (!phoneNo.startsWith("7")) {
                            phoneNoField.setError(getString(R.string.error_invalid_data));
                            focusView = phoneNoField;
                            cancel = true;
                        }
                    }
                }
            } else {
                this.phoneNo = "---";
            }
            // Same tell rule as validateAndSave: 8 characters starting with "0", or "---" when not
            // required.
            if (this.tellNoRequired.equalsIgnoreCase("1")) {
                if (TextUtils.isEmpty(tellNo.replace(" ", ""))) {
                    tellNoField.setError(getString(R.string.error_field_required));
                    focusView = tellNoField;
                    cancel = true;
                }
                else if(tellNo.length() != 8)
                {
                    tellNoField.setError(getString(R.string.TellNumberHent));
                    focusView = tellNoField;
                    cancel = true;
                }
                else if(!tellNo.startsWith("0"))
                {
                    tellNoField.setError(getString(R.string.error_invalid_data));
                    focusView = tellNoField;
                    cancel = true;
                }


            } else {
                this.tellNo = "---";
            }

            if (cancel) {
                // focus the last field that failed validation
                focusView.requestFocus();
            } else {
                // The query is sent without MainActivity.prepareRequest, and its boolean result is
                // ignored, so the screen stays open whatever the outcome.
                AppData.serviceRequest.command      = "CMD0000000021";
                AppData.serviceRequest.requestData  = "TO_NUMBER:"+phoneNo+
                        ",PRODUCT_ID:"+productId+
                        ",PRODUCT_PRICE:"+productPrice+
                        ",PRODUCT_PROG_NO:"+progNo+
                        ",PRODUCT_TELL_NO:"+tellNo+
                        ",PRODUCT_QUANTITY:"+quantity+
                        ",PRODUCT_GIVE_ME:"+giveMe+
                        ",PRODUCT_GIVE_ME_VALUE:"+giveMeValue+
                        ",NOTES:"+notes+
                        ",HAVE_ATT:"+att0Required+
                        ",ATT_VALUE:,HAVE_ATT1:"+
                        att1Required+
                        ",ATT_VALUE1:,HAVE_ATT2:"+
                        att2Required+
                        ",ATT_VALUE2:";



                // Attachment strings are passed as stored: "0", "---" or Base64 data.
                AppData.serviceRequest.sendRequest(v, AppData.serviceRequest.command, AppData.serviceRequest.requestData, att0Value, att1Value, att2Value);
            }

        }
        catch (Exception e)
        {
            System.err.println(e);
        }
    }

    /**
     * Request code 1 makes onActivityResult put the returned SelectedPhoneNumber into
     * phoneNoField.
     */
    private void searchContact(View v)
    {
        try
        {
            final Intent searchContactIntent = new Intent(AddOrderByCateActivity.this, SearchContactActivity.class);
            startActivityForResult(searchContactIntent, 1);
        }
        catch (Exception e)
        {
            System.err.println(e);
        }
    }
    /**
     * Request code 8 routes the same contact result into tellNoField instead.
     */
    private void searchTellContact(View v)
    {
        try
        {
            final Intent searchContactIntent = new Intent(AddOrderByCateActivity.this, SearchContactActivity.class);
            startActivityForResult(searchContactIntent, 8);
        }
        catch (Exception e)
        {
            System.err.println(e);
        }
    }

    private View.OnClickListener captureClick = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            capturePhoto0(view);
        }
    };

    /**
     * The wrapper prints exceptions from takePhoto0, for example when no camera app can be
     * started, instead of letting them escape the click.
     */
    private void capturePhoto0(View v)
    {
        try
        {
            takePhoto0();
        }
        catch (Exception e)
        {
            System.err.println(e);
        }
    }

    private View.OnClickListener galleryClick = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            pickImage0(view);
        }
    };

    private View.OnClickListener capture1Click = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            capturePhoto1(view);
        }
    };

    private View.OnClickListener gallery1Click = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            pickImage1(view);
        }
    };

    private View.OnClickListener capture2Click = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            capturePhoto2(view);
        }
    };

    private View.OnClickListener gallery2Click = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            pickImage2(view);
        }
    };

    private View.OnClickListener checkSolfahClick = new View.OnClickListener()
    {
        public void onClick(View view)
        {
           confirmCheckSolfah(view);
        }
    };

    /**
     * Runs the validateAndSave checks for phone, program number, tell number, attachments and
     * quantity, then asks for confirmation before checkSolfah sends. It does not read or check the
     * account, region, SIM or identity inputs. When productId is 0, a press does nothing.
     */
    private void confirmCheckSolfah(final View v)
    {
        try
        {
          // Declared before the product test, but only read inside it.
          boolean cancel = false;
            View focusView = null;

            if (this.productId > 0) {

                // Cleans the inputs the same way as validateAndSave, so checkSolfah sends values
                // free of separators.
                this.phoneNo = this.phoneNoField.getText().toString().replaceAll("[,;:@#|]", " ");
                this.progNo = this.progNoField.getText().toString().replaceAll("[,;:@#|]", " ");
                this.tellNo = this.tellNoField.getText().toString().replaceAll("[,;:@#|]", " ");
                quantity = quantityField.getText().toString();


                // Same give-me mapping as validateAndSave: "0" gives 0/0, and the other entry
                // gives 1 and its amount.
                if( this.giveMeEnabled.equalsIgnoreCase("1") )
                {
                    String giveMeItem      = this.giveMeSpinner.getSelectedItem().toString();
                    String giveMeSelected      = giveMeItem.split("\\:")[0];
                    if (giveMeSelected.equalsIgnoreCase("0")) {
                        this.giveMe = "0";
                        this.giveMeValue = "0";
                    } else {
                        this.giveMe = "1";
                        this.giveMeValue = giveMeSelected;
                    }
                }
                else
                {
                    this.giveMe = "0";
                    this.giveMeValue = "0";
                }

                notes               = this.notesField.getText().toString().replaceAll("[,;:@#|]", " ");

                // Repeats the productId test, so the error branch below only applies if productId
                // changed between the two tests.
                if (this.productId > 0) {
                    if (this.productPrice < 0) {
                        phoneNoField.setError(getString(R.string.no_price_data));
                        focusView = phoneNoField;
                        cancel = true;
                    } else {
                        if (this.mobileRequired.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(phoneNo)) {
                                phoneNoField.setError(getString(R.string.error_field_required));
                                focusView = phoneNoField;
                                cancel = true;
                            } else {
                                if (phoneNo.length() != 9) {
                                    phoneNoField.setError(getString(R.string.MobileNumberHent));
                                    focusView = phoneNoField;
                                    cancel = true;
                                } else {
                                    if (!phoneNo.startsWith("7")) {
                                        phoneNoField.setError(getString(R.string.error_invalid_data));
                                        focusView = phoneNoField;
                                        cancel = true;
                                    }
                                }
                            }
                        } else {
                            this.phoneNo = "---";
                        }
                        if (this.progNoRequired.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(progNo.replace(" ", ""))) {
                                progNoField.setError(getString(R.string.error_field_required));
                                focusView = progNoField;
                                cancel = true;
                            }
                        } else {
                            this.progNo = "---";
                        }
                        // Tell number rule matches validateAndSave: 8 characters starting with
                        // "0".
                        if (this.tellNoRequired.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(tellNo.replace(" ", ""))) {
                                tellNoField.setError(getString(R.string.error_field_required));
                                focusView = tellNoField;
                                cancel = true;
                            }
                            else if(tellNo.length() != 8)
                            {
                                tellNoField.setError(getString(R.string.TellNumberHent));
                                focusView = tellNoField;
                                cancel = true;
                            }
                            else if(!tellNo.startsWith("0"))
                            {
                                tellNoField.setError(getString(R.string.error_invalid_data));
                                focusView = tellNoField;
                                cancel = true;
                            }


                        } else {
                            this.tellNo = "---";
                        }
                        if (this.att0Required.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(att0Value.replace(" ", "")))
                            {
                                Toast.makeText(getApplicationContext(), "يجب عليك تحميل المرفق اولاً", Toast.LENGTH_LONG).show();

                                focusView = attachment0Field;
                                cancel = true;




                            } else {
                                if(att0Value.length() < 10)
                                {
                                    Toast.makeText(getApplicationContext(), "يجب عليك تحميل المرفق اولاً", Toast.LENGTH_LONG).show();

                                    focusView = attachment0Field;
                                    cancel = true;
                                }
                            }
                        } else {
                            this.att0Value = "---";
                        }

                        if (this.att1Required.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(att1Value.replace(" ", ""))) {

                                Toast.makeText(getApplicationContext(), "يجب عليك تحميل المرفق اولاً", Toast.LENGTH_LONG).show();
                                focusView = attachment1Field;
                                cancel = true;


                            } else {
                                if(att1Value.length() < 10)
                                {
                                    Toast.makeText(getApplicationContext(), "يجب عليك تحميل المرفق اولاً", Toast.LENGTH_LONG).show();

                                    focusView = attachment1Field;
                                    cancel = true;
                                }
                            }
                        } else {
                            this.att1Value = "---";
                        }
                        if (this.att2Required.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(att2Value.replace(" ", ""))) {
                                Toast.makeText(getApplicationContext(), "يجب عليك تحميل المرفق اولاً", Toast.LENGTH_LONG).show();
                                focusView = attachment2Field;
                                cancel = true;


                            } else {
                                if(att2Value.length() < 10)
                                {
                                    Toast.makeText(getApplicationContext(), "يجب عليك تحميل المرفق اولاً", Toast.LENGTH_LONG).show();

                                    focusView = attachment2Field;
                                    cancel = true;
                                }
                            }
                        } else {
                            this.att2Value = "---";
                        }
                        // Quantity rule matches validateAndSave: digits only and at least
                        // minQuantity. When not required, the quantity becomes "1".
                        if (this.quantityRequired.equalsIgnoreCase("1")) {
                            if (TextUtils.isEmpty(quantity.replace(" ", ""))) {

                                quantityField.setError(getString(R.string.error_field_required));
                                focusView = quantityField;
                                cancel = true;

                            } else {

                                if(!TextUtils.isDigitsOnly(this.quantity) || Integer.parseInt(this.quantity) < Integer.parseInt(this.minQuantity))
                                {
                                    quantityField.setError(getString(R.string.error_invalid_data));
                                    focusView = quantityField;
                                    cancel = true;
                                }
                            }
                        } else {
                            this.quantity = "1";
                        }



                    }
                } else {
                    phoneNoField.setError(getString(R.string.error_field_required));
                    focusView = phoneNoField;
                    cancel = true;
                }

                // On success the request is not sent yet. It waits for the positive button of the
                // dialog below.
                if (cancel) {
                    // focus the last field that failed validation
                    focusView.requestFocus();
                } else {
                    if (TextUtils.isEmpty(notes))
                        notes = "---";

                    // The builder needs an Activity context, so this refers to the screen itself.
                    // The title and message ask the user to confirm the query.
                    new AlertDialog.Builder(this)
                            .setTitle("تأكيد استعلام السلفة")
                            .setMessage("هل انت متأكد انك تريد الاستعلام عن السلفة")
                            // The dialog is automatically dismissed when a dialog button is clicked.
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // v is final so the anonymous listener can pass it to
                                    // checkSolfah after the dialog closes.
                                    checkSolfah(v);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        }
        catch (Exception e)
        {
            System.err.println(e);
        }
    }



    /**
     * The capture, gallery and bar buttons are bound and tinted in onCreate. Their visibility
     * follows the attachment and SIM flags.
     */
    private Button       captureButton;
    private Button       capture1Button;
    private Button       capture2Button;
    private Button       galleryButton;
    private Button       gallery1Button;
    private Button       gallery2Button;


    private Button       bar1Button;
    private Button       bar2Button;

    /**
     * Opens an image picker over external media, with request code 2 for slot 0.
     */
    private void pickImage0(View v)
    {
        try
        {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // If no app can handle the pick intent, resolveActivity returns null and the press
            // does nothing.
            if (photoPickerIntent.resolveActivity(getPackageManager()) != null)
            {
                startActivityForResult(photoPickerIntent, 2);
            }

        }
        catch (Exception e)
        {
            System.err.println(e);
        }
    }

    private void pickImage1(View v)
    {
        try
        {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (photoPickerIntent.resolveActivity(getPackageManager()) != null)
            {
                startActivityForResult(photoPickerIntent, 3);
            }
        }
        catch (Exception e)
        {
            System.err.println(e);
        }
    }

    private void pickImage2(View v)
    {
        try
        {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (photoPickerIntent.resolveActivity(getPackageManager()) != null)
            {
                startActivityForResult(photoPickerIntent, 4);
            }
        }
        catch (Exception e)
        {
            System.err.println(e);
        }
    }

    /**
     * Paths of the last files the camera was asked to write, one per slot. onActivityResult reads
     * them back for request codes 5, 6 and 7.
     */
    private String photoPath0 = "";
    private String photoPath1 = "";
    private String photoPath2 = "";

    private void capturePhoto1(View v)
    {
        try
        {
            takePhoto1();
        }
        catch (Exception e)
        {
            System.err.println(e);
        }
    }

    /**
     * Asks a camera app to write a full-size photo to a new file in the public Pictures directory,
     * named by the current time as yyyyMMdd_HHmmss.jpg. The path is kept in photoPath0, because
     * onActivityResult (request code 5) reads the image from that file rather than from the result
     * intent.
     */
    private void takePhoto0()
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + ".jpg";
        photoPath0 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + imageFileName;
        // A file URI for the target path. Through EXTRA_OUTPUT the camera app writes the image
        // there instead of returning a thumbnail in the result.
        Uri photoUri = Uri.fromFile(new File(photoPath0));
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // No resolveActivity check here. If no camera app exists, the exception reaches
        // capturePhoto0's catch.
        startActivityForResult(cameraIntent, 5);
    }

    /**
     * Slot 1 version of takePhoto0, with path photoPath1 and request code 6.
     */
    private void takePhoto1()
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + ".jpg";
        photoPath1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + imageFileName;
        Uri photoUri = Uri.fromFile(new File(photoPath1));
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(cameraIntent, 6);
    }

    private void capturePhoto2(View v)
    {
        try
        {
            takePhoto2();
        }
        catch (Exception e)
        {
            System.err.println(e);
        }
    }

    /**
     * Slot 2 version of takePhoto0, with path photoPath2 and request code 7.
     */
    private void takePhoto2()
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + ".jpg";
        photoPath2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + imageFileName;
        Uri photoUri = Uri.fromFile(new File(photoPath2));
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(cameraIntent, 7);
    }


    /**
     * Starts an external barcode scan limited to CODE_128. The result returns under request code
     * 10, and onActivityResult writes the scanned text into simIdField. If no app handles the scan
     * action, the store dialog offers to install one.
     */
    public void ScanBar1(View v)
    {
        try
        {
            final Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
            intent.putExtra("SCAN_FORMATS", "CODE_128");
            startActivityForResult(intent, 10);
        }
        catch(ActivityNotFoundException anfe)
        {
            showMarketDialog(this, AppData.dialogTitle,
                    "يتطلب عليك تثبيت برنامج الماسح الضوئي", "نعم", "لا");
        }
    }

    /**
     * Same scan as ScanBar1, but request code 20 sends the result to identifiedIdField.
     */
    public void ScanBar2(View v)
    {
        try
        {
            final Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
            intent.putExtra("SCAN_FORMATS", "CODE_128");
            startActivityForResult(intent, 20);
        }
        catch(ActivityNotFoundException anfe)
        {
            showMarketDialog(this, AppData.dialogTitle,
                    "يتطلب عليك تثبيت برنامج الماسح الضوئي", "نعم", "لا");
        }
    }

    // Encoding Bitmap as a low quality JPEG in Base64
    public String encodeBitmap(Bitmap input)
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 10 out of 100 keeps the string small at the cost of detail; the bitmap is not
        // scaled. BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves
        // the slot empty ("0").
        if (input == null)
            return "0";
        input.compress(Bitmap.CompressFormat.JPEG,10, byteArrayOutputStream);
        // Base64.DEFAULT wraps its output with line breaks, which is acceptable here because the
        // string travels as a separate argument, not inside the comma-separated request.
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    }


    /**
     * "0" hides the SIM and identity inputs with their bar buttons and clears their texts, so
     * stale values are not sent later. Any other value shows them and clears only the two date
     * fields.
     */
    public void setSimFieldsVisible(String val)
    {
        if( val.equals("0")) {

            simIdLabel.setVisibility(View.GONE);
            simIdField.setVisibility(View.GONE);
            // Cleared as well as hidden, so switching products cannot carry an old SIM number into
            // a new order.
            simIdField.setText("");
            bar1Button.setVisibility(View.GONE);

            fullNameLabel.setVisibility(View.GONE);
            fullNameField.setVisibility(View.GONE);
            fullNameField.setText("");

            bornDateLayout.setVisibility(View.GONE);
            bornDateLabel.setVisibility(View.GONE);
            bornDateField.setVisibility(View.GONE);
            bornDateField.setText("");

            bornCityLabel.setVisibility(View.GONE);
            bornCityField.setVisibility(View.GONE);
            bornCityField.setText("");

            bornAddressLabel.setVisibility(View.GONE);
            bornAddressField.setVisibility(View.GONE);
            bornAddressField.setText("");

            identifiedIdLabel.setVisibility(View.GONE);
            identifiedIdField.setVisibility(View.GONE);
            identifiedIdField.setText("");
            bar2Button.setVisibility(View.GONE);

            issueDateLayout.setVisibility(View.GONE);
            issueDateLabel.setVisibility(View.GONE);
            issueDateField.setVisibility(View.GONE);
            issueDateField.setText("");

            issueCityLabel.setVisibility(View.GONE);
            issueCityField.setVisibility(View.GONE);
            issueCityField.setText("");

        }
        else {
            // The show branch keeps existing texts, except for the two dates set empty below.
            simIdLabel.setVisibility(View.VISIBLE);
            simIdField.setVisibility(View.VISIBLE);
            bar1Button.setVisibility(View.VISIBLE);

            fullNameLabel.setVisibility(View.VISIBLE);
            fullNameField.setVisibility(View.VISIBLE);

            bornDateLayout.setVisibility(View.VISIBLE);
            bornDateLabel.setVisibility(View.VISIBLE);
            bornDateField.setVisibility(View.VISIBLE);
            bornDateField.setText("");

            bornCityLabel.setVisibility(View.VISIBLE);
            bornCityField.setVisibility(View.VISIBLE);

            bornAddressLabel.setVisibility(View.VISIBLE);
            bornAddressField.setVisibility(View.VISIBLE);

            identifiedIdLabel.setVisibility(View.VISIBLE);
            identifiedIdField.setVisibility(View.VISIBLE);
            bar2Button.setVisibility(View.VISIBLE);

            issueDateLayout.setVisibility(View.VISIBLE);
            issueDateLabel.setVisibility(View.VISIBLE);
            issueDateField.setVisibility(View.VISIBLE);
            issueDateField.setText("");

            issueCityLabel.setVisibility(View.VISIBLE);
            issueCityField.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets all product-derived state, hides every optional input, and then either hides the
     * product area ("0") or fills the product spinner with the rows whose column 7 equals vCateId.
     * Exceptions, such as a row shorter than eight columns, show as a toast.
     */
    public void onCategorySelected(String vCateId) {
        // Both branches share the same long reset. They differ only in the product area's
        // visibility and in building the product list.
        try {

             // if there is no category selected
            if (vCateId.equals("0"))
            {
                // With no category, the product spinner and its section disappear.
                productsLayout.setVisibility(View.GONE);

                // productId 0 makes validateAndSave and confirmCheckSolfah do nothing until a
                // product is chosen again.
                this.productId = 0;
                this.productName = "";
                this.productPrice = 0;
                this.mobileRequired = "0";
                this.progNoRequired = "0";
                this.tellNoRequired = "0";
                this.att0Required = "0";
                this.att1Required = "0";
                this.att2Required = "0";
                this.quantityRequired = "0";
                this.minQuantity = "0";
                this.progNoField.setText("");
                this.grantAutoBonus = "0";
                this.autoBonusValue = "0";
                this.manualBonusValue = "0";

                this.activeSimTypeId = "0";
                this.simIdRequired = "0";
                this.fullNameRequired = "0";
                this.bornDateRequired = "0";
                this.bornCityRequired = "0";
                this.bornAddressRequired = "0";
                this.extraRequired = "0";
                this.identifiedIdRequired = "0";
                this.issueDateRequired = "0";
                this.issueCityRequired = "0";
                this.attachment0Field.setVisibility(View.GONE);
                this.attachment1Field.setVisibility(View.GONE);
                this.attachment2Field.setVisibility(View.GONE);
                this.quantityField.setText("");
                this.totalPriceField.setText("");
                this.notesField.setText("");


                this.queryEnabled = "0";

                this.phoneNoLabel.setVisibility(View.GONE);
                this.searchContactButton.setVisibility(View.GONE);
                this.phoneNoField.setVisibility(View.GONE);
                this.mobileNoLayout.setVisibility(View.GONE);
                this.progNoLabel.setVisibility(View.GONE);
                this.progNoField.setVisibility(View.GONE);
                this.tellNoLabel.setVisibility(View.GONE);
                this.searchTellContactButton.setVisibility(View.GONE);
                this.tellNoField.setVisibility(View.GONE);
                this.tellNoLayout.setVisibility(View.GONE);

                this.attLabel.setVisibility(View.GONE);
                this.attachment0Field.setVisibility(View.GONE);
                this.captureButton.setVisibility(View.GONE);
                this.galleryButton.setVisibility(View.GONE);
                this.attLayout.setVisibility(View.GONE);
                this.att1Label.setVisibility(View.GONE);
                this.attachment1Field.setVisibility(View.GONE);
                this.capture1Button.setVisibility(View.GONE);
                this.gallery1Button.setVisibility(View.GONE);
                this.att1Layout.setVisibility(View.GONE);
                this.att2Label.setVisibility(View.GONE);
                this.attachment2Field.setVisibility(View.GONE);
                this.capture2Button.setVisibility(View.GONE);
                this.gallery2Button.setVisibility(View.GONE);
                this.att2Layout.setVisibility(View.GONE);

                this.quantityLabel.setVisibility(View.GONE);
                this.quantityField.setVisibility(View.GONE);
                this.totalPriceLabel.setVisibility(View.GONE);
                this.totalPriceField.setVisibility(View.GONE);
                this.grantAutoBonusLabel.setVisibility(View.GONE);
                this.grantAutoBonusField.setVisibility(View.GONE);
                this.autoBonusLabel.setVisibility(View.GONE);
                this.autoBonusValueField.setVisibility(View.GONE);
                this.manualBonusLabel.setVisibility(View.GONE);
                this.manualBonusValueField.setVisibility(View.GONE);
                this.giveMeLabel.setVisibility(View.GONE);
                this.giveMeSpinner.setVisibility(View.GONE);
                this.checkSolfahButton.setVisibility(View.GONE);
                this.notesLabel.setVisibility(View.GONE);
                this.notesField.setVisibility(View.GONE);

                this.queryButton.setVisibility(View.GONE);
                this.accountLabel.setVisibility(View.GONE);
                this.accountField.setVisibility(View.GONE);
                this.waterSpinner.setVisibility(View.GONE);
                this.electricitySpinner.setVisibility(View.GONE);
                this.waterCard.setVisibility(View.GONE);
                this.electricityCard.setVisibility(View.GONE);
                // accountNo and mainId get "0" here, but validateAndSave recomputes both before
                // any request is built.
                this.accountNo = "0";
                this.mainId = "0";

                this.setSimFieldsVisible("0");



            }
            else
            {
                // The product area becomes visible even when the category has no products, leaving
                // only the placeholder entry.
                productsLayout.setVisibility(View.VISIBLE);

                // Clears the previous product so no flags from another category survive into this
                // one, apart from the three flags noted at their declaration.
                this.productId = 0;
                this.productName = "";
                this.productPrice = 0;
                this.mobileRequired = "0";
                this.progNoRequired = "0";
                this.tellNoRequired = "0";
                this.att0Required = "0";
                this.att1Required = "0";
                this.att2Required = "0";
                this.quantityRequired = "0";
                this.minQuantity = "0";
                this.progNoField.setText("");
                this.grantAutoBonus = "0";
                this.autoBonusValue = "0";
                this.manualBonusValue = "0";

                this.activeSimTypeId = "0";
                this.simIdRequired = "0";
                this.fullNameRequired = "0";
                this.bornDateRequired = "0";
                this.bornCityRequired = "0";
                this.bornAddressRequired = "0";
                this.extraRequired = "0";
                this.identifiedIdRequired = "0";
                this.issueDateRequired = "0";
                this.issueCityRequired = "0";
                this.attachment0Field.setVisibility(View.GONE);
                this.attachment1Field.setVisibility(View.GONE);
                this.attachment2Field.setVisibility(View.GONE);
                this.quantityField.setText("");
                this.totalPriceField.setText("");
                this.notesField.setText("");


                this.queryEnabled = "0";

                this.phoneNoLabel.setVisibility(View.GONE);
                this.searchContactButton.setVisibility(View.GONE);
                this.phoneNoField.setVisibility(View.GONE);
                this.mobileNoLayout.setVisibility(View.GONE);
                this.progNoLabel.setVisibility(View.GONE);
                this.progNoField.setVisibility(View.GONE);
                this.tellNoLabel.setVisibility(View.GONE);
                this.searchTellContactButton.setVisibility(View.GONE);
                this.tellNoField.setVisibility(View.GONE);
                this.tellNoLayout.setVisibility(View.GONE);
                this.attLabel.setVisibility(View.GONE);
                this.attachment0Field.setVisibility(View.GONE);
                this.captureButton.setVisibility(View.GONE);
                this.galleryButton.setVisibility(View.GONE);
                this.attLayout.setVisibility(View.GONE);
                this.att1Label.setVisibility(View.GONE);
                this.attachment1Field.setVisibility(View.GONE);
                this.capture1Button.setVisibility(View.GONE);
                this.gallery1Button.setVisibility(View.GONE);
                this.att1Layout.setVisibility(View.GONE);
                this.att2Label.setVisibility(View.GONE);
                this.attachment2Field.setVisibility(View.GONE);
                this.capture2Button.setVisibility(View.GONE);
                this.gallery2Button.setVisibility(View.GONE);
                this.att2Layout.setVisibility(View.GONE);

                this.quantityLabel.setVisibility(View.GONE);
                this.quantityField.setVisibility(View.GONE);
                this.totalPriceLabel.setVisibility(View.GONE);
                this.totalPriceField.setVisibility(View.GONE);
                this.grantAutoBonusLabel.setVisibility(View.GONE);
                this.grantAutoBonusField.setVisibility(View.GONE);
                this.autoBonusLabel.setVisibility(View.GONE);
                this.autoBonusValueField.setVisibility(View.GONE);
                this.manualBonusLabel.setVisibility(View.GONE);
                this.manualBonusValueField.setVisibility(View.GONE);
                this.giveMeLabel.setVisibility(View.GONE);
                this.giveMeSpinner.setVisibility(View.GONE);
                this.checkSolfahButton.setVisibility(View.GONE);
                this.notesLabel.setVisibility(View.GONE);
                this.notesField.setVisibility(View.GONE);

                this.queryButton.setVisibility(View.GONE);
                this.accountLabel.setVisibility(View.GONE);
                this.accountField.setVisibility(View.GONE);
                this.waterSpinner.setVisibility(View.GONE);
                this.electricitySpinner.setVisibility(View.GONE);
                this.waterCard.setVisibility(View.GONE);
                this.electricityCard.setVisibility(View.GONE);
                this.accountNo = "0";
                this.mainId = "0";

                // Resets the SIM and identity inputs too, clearing their texts.
                this.setSimFieldsVisible("0");


                // load the products of the selected category
                List<String> categoryProductsList = new ArrayList<String>();
                // The placeholder has a space before its colon, so the product listener extracts
                // "0 " rather than "0" from it.
                categoryProductsList.add("0 : اختار الصنف");
                // Scans the first AppData.productCount rows. Column 7 holds the category id,
                // compared without regard to case, and matching rows appear in table order.
                for(int i=0;i<AppData.productCount;i++)
                {
				    // A row matches only when its category text equals vCateId exactly apart from
				    // case. "12" matches "12", but not "12 " or "012".
				    if(vCateId.equalsIgnoreCase(AppData.products[i][7])) {
                        categoryProductsList.add(AppData.products[i][0] + ":" + AppData.products[i][1]);

                    }
                }

                // Rows use listview_layout for the closed spinner and the standard dropdown layout
                // for the open list.
                ArrayAdapter<String> categoryProductsAdapter   = new ArrayAdapter<String>(this,
                                                                        R.layout.listview_layout,
                                                                        categoryProductsList
                                                                        );
                categoryProductsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // A new adapter resets the product spinner to the placeholder, and its selection
                // callback later arrives through the listener set in onCreate.
                this.productSpinner.setAdapter(categoryProductsAdapter);

            }
        }
        catch(Exception e)
        {
            // The exception message is shown as a toast, and the reset done so far is kept.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads one product row from AppData.products into the flag fields and shows the matching
     * inputs. Columns: 0 id, 1 name, 4 price, 5 program flag, 6 mobile flag, 8 quantity flag, 9
     * give-me flag, 10 give-me value, 11 tell flag, 12-14 attachment flags, 15 minimum quantity,
     * 16 query flag, 17-19 bonuses, 20 SIM type, 21-29 SIM and identity flags, 30 account, 31
     * water, 32 electricity.
     */
    public void onProductSelected(String vProductId) {
        // Only an exact "0" takes this branch. The product placeholder yields "0 ", which falls to
        // the else branch, whose reset has the same effect before it searches.
        if(vProductId.equals("0"))
        {
            this.productId          = 0;
            this.productName        = "";
            this.productPrice       = 0;
            this.mobileRequired     = "0";
            this.progNoRequired     = "0";
            this.tellNoRequired     = "0";
            this.att0Required     = "0";
            this.att1Required     = "0";
            this.att2Required     = "0";
            this.quantityRequired     = "0";
            this.minQuantity     = "0";
            this.progNoField.setText("");
            this.grantAutoBonus = "0";
            this.autoBonusValue    = "0";
            this.manualBonusValue    = "0";

            this.activeSimTypeId = "0";
            this.simIdRequired = "0";
            this.fullNameRequired = "0";
            this.bornDateRequired = "0";
            this.bornCityRequired = "0";
            this.bornAddressRequired = "0";
            this.extraRequired = "0";
            this.identifiedIdRequired = "0";
            this.issueDateRequired = "0";
            this.issueCityRequired = "0";
            this.attachment0Field.setVisibility(View.GONE);
            this.attachment1Field.setVisibility(View.GONE);
            this.attachment2Field.setVisibility(View.GONE);
            this.quantityField.setText("");
            this.totalPriceField.setText("");
            this.notesField.setText("");


            this.queryEnabled = "0";

            this.phoneNoLabel.setVisibility(View.GONE);
            this.searchContactButton.setVisibility(View.GONE);
            this.phoneNoField.setVisibility(View.GONE);
            this.mobileNoLayout.setVisibility(View.GONE);
            this.progNoLabel.setVisibility(View.GONE);
            this.progNoField.setVisibility(View.GONE);
            this.tellNoLabel.setVisibility(View.GONE);
            this.searchTellContactButton.setVisibility(View.GONE);
            this.tellNoField.setVisibility(View.GONE);
            this.tellNoLayout.setVisibility(View.GONE);
            this.attLabel.setVisibility(View.GONE);
            this.attachment0Field.setVisibility(View.GONE);
            this.captureButton.setVisibility(View.GONE);
            this.galleryButton.setVisibility(View.GONE);
            this.attLayout.setVisibility(View.GONE);
            this.att1Label.setVisibility(View.GONE);
            this.attachment1Field.setVisibility(View.GONE);
            this.capture1Button.setVisibility(View.GONE);
            this.gallery1Button.setVisibility(View.GONE);
            this.att1Layout.setVisibility(View.GONE);
            this.att2Label.setVisibility(View.GONE);
            this.attachment2Field.setVisibility(View.GONE);
            this.capture2Button.setVisibility(View.GONE);
            this.gallery2Button.setVisibility(View.GONE);
            this.att2Layout.setVisibility(View.GONE);

            this.quantityLabel.setVisibility(View.GONE);
            this.quantityField.setVisibility(View.GONE);
            this.totalPriceLabel.setVisibility(View.GONE);
            this.totalPriceField.setVisibility(View.GONE);
            this.grantAutoBonusLabel.setVisibility(View.GONE);
            this.grantAutoBonusField.setVisibility(View.GONE);
            this.autoBonusLabel.setVisibility(View.GONE);
            this.autoBonusValueField.setVisibility(View.GONE);
            this.manualBonusLabel.setVisibility(View.GONE);
            this.manualBonusValueField.setVisibility(View.GONE);
            this.giveMeLabel.setVisibility(View.GONE);
            this.giveMeSpinner.setVisibility(View.GONE);
            this.checkSolfahButton.setVisibility(View.GONE);
            this.notesLabel.setVisibility(View.GONE);
            this.notesField.setVisibility(View.GONE);

            this.queryButton.setVisibility(View.GONE);
            this.accountLabel.setVisibility(View.GONE);
            this.accountField.setVisibility(View.GONE);
            this.waterSpinner.setVisibility(View.GONE);
            this.electricitySpinner.setVisibility(View.GONE);
            this.waterCard.setVisibility(View.GONE);
            this.electricityCard.setVisibility(View.GONE);
            this.accountNo = "0";
            this.mainId = "0";

            this.setSimFieldsVisible("0");


        }
        else
        {


            // The reset runs before the search, so an id with no matching row leaves the screen
            // empty, with productId 0.
            this.productId          = 0;
            this.productName        = "";
            this.productPrice       = 0;
            this.mobileRequired     = "0";
            this.progNoRequired     = "0";
            this.tellNoRequired     = "0";
            this.att0Required     = "0";
            this.att1Required     = "0";
            this.att2Required     = "0";
            this.quantityRequired     = "0";
            this.minQuantity     = "0";
            this.grantAutoBonus = "0";
            this.autoBonusValue    = "0";
            this.manualBonusValue    = "0";
            this.progNoField.setText("");
            this.activeSimTypeId = "0";
            this.simIdRequired = "0";
            this.fullNameRequired = "0";
            this.bornDateRequired = "0";
            this.bornCityRequired = "0";
            this.bornAddressRequired = "0";
            this.extraRequired = "0";
            this.identifiedIdRequired = "0";
            this.issueDateRequired = "0";
            this.issueCityRequired = "0";
            this.attachment0Field.setVisibility(View.GONE);
            this.attachment1Field.setVisibility(View.GONE);
            this.attachment2Field.setVisibility(View.GONE);
            this.quantityField.setText("");
            this.totalPriceField.setText("");
            this.notesField.setText("");

            this.queryEnabled = "0";

            this.phoneNoLabel.setVisibility(View.GONE);
            this.searchContactButton.setVisibility(View.GONE);
            this.phoneNoField.setVisibility(View.GONE);
            this.mobileNoLayout.setVisibility(View.GONE);
            this.progNoLabel.setVisibility(View.GONE);
            this.progNoField.setVisibility(View.GONE);
            this.tellNoLabel.setVisibility(View.GONE);
            this.searchTellContactButton.setVisibility(View.GONE);
            this.tellNoField.setVisibility(View.GONE);
            this.tellNoLayout.setVisibility(View.GONE);
            this.attLabel.setVisibility(View.GONE);
            this.attachment0Field.setVisibility(View.GONE);
            this.captureButton.setVisibility(View.GONE);
            this.galleryButton.setVisibility(View.GONE);
            this.attLayout.setVisibility(View.GONE);
            this.att1Label.setVisibility(View.GONE);
            this.attachment1Field.setVisibility(View.GONE);
            this.capture1Button.setVisibility(View.GONE);
            this.gallery1Button.setVisibility(View.GONE);
            this.att1Layout.setVisibility(View.GONE);
            this.att2Label.setVisibility(View.GONE);
            this.attachment2Field.setVisibility(View.GONE);
            this.capture2Button.setVisibility(View.GONE);
            this.gallery2Button.setVisibility(View.GONE);
            this.att2Layout.setVisibility(View.GONE);

            this.quantityLabel.setVisibility(View.GONE);
            this.quantityField.setVisibility(View.GONE);
            this.totalPriceLabel.setVisibility(View.GONE);
            this.totalPriceField.setVisibility(View.GONE);
            this.grantAutoBonusLabel.setVisibility(View.GONE);
            this.grantAutoBonusField.setVisibility(View.GONE);
            this.autoBonusLabel.setVisibility(View.GONE);
            this.autoBonusValueField.setVisibility(View.GONE);
            this.manualBonusLabel.setVisibility(View.GONE);
            this.manualBonusValueField.setVisibility(View.GONE);
            this.giveMeLabel.setVisibility(View.GONE);
            this.giveMeSpinner.setVisibility(View.GONE);
            this.checkSolfahButton.setVisibility(View.GONE);
            this.notesLabel.setVisibility(View.GONE);
            this.notesField.setVisibility(View.GONE);
            this.queryButton.setVisibility(View.GONE);
            this.setSimFieldsVisible("0");

            this.accountLabel.setVisibility(View.GONE);
            this.accountField.setVisibility(View.GONE);
            this.waterSpinner.setVisibility(View.GONE);
            this.electricitySpinner.setVisibility(View.GONE);
            this.waterCard.setVisibility(View.GONE);
            this.electricityCard.setVisibility(View.GONE);
            this.accountNo = "0";
            this.mainId = "0";

            // The loop does not stop at a match, so with duplicate ids each matching row is
            // applied in turn and the last one wins.
            for(int i=0;i<AppData.productCount;i++)
            {
                // Ids are compared as text, without regard to case, against column 0 of each row.
                if(vProductId.equalsIgnoreCase(AppData.products[i][0]))
                {
                    try
                    {

                        // If any read below throws, such as a non-numeric price or a row shorter
                        // than 33 columns, the catch clears everything again and productId stays
                        // 0.
                        this.productName    = AppData.products[i][1];
                        // Float.parseFloat accepts forms like "2.5" or "10". A blank or malformed
                        // price throws into the catch below.
                        this.productPrice   = Float.parseFloat(AppData.products[i][4]);
                        this.mobileRequired = AppData.products[i][6];
                        this.progNoRequired = AppData.products[i][5];
                        this.tellNoRequired = AppData.products[i][11];
                        this.quantityRequired = AppData.products[i][8];
                        // Integer.parseInt compares quantities against this later, so column 15
                        // must hold an integer string.
                        this.minQuantity = AppData.products[i][15];

                        // Read before giveMeValue, and both are read before fillGiveMeSpinner
                        // below, which builds its second entry from giveMeValue.
                        this.giveMeEnabled = AppData.products[i][9];

                        this.att0Required = AppData.products[i][12];
                        this.att1Required = AppData.products[i][13];
                        this.att2Required = AppData.products[i][14];
                        this.giveMeValue = AppData.products[i][10];
                        // A null in this or any other flag column would make the equalsIgnoreCase
                        // calls below throw, sending control to the catch.
                        this.queryEnabled = AppData.products[i][16];

                        // The bonus texts are stored as they are and shown in their fields, but
                        // they are not sent in any request string in this class.
                        this.grantAutoBonus = AppData.products[i][17];
                        this.autoBonusValue    = AppData.products[i][18];
                        this.manualBonusValue    = AppData.products[i][19];


                        // The SIM type and the nine SIM and identity flags decide both visibility
                        // here and the checks in validateAndSave.
                        this.activeSimTypeId = AppData.products[i][20];
                        this.simIdRequired = AppData.products[i][21];
                        this.fullNameRequired = AppData.products[i][22];
                        this.bornDateRequired = AppData.products[i][23];
                        this.bornCityRequired = AppData.products[i][24];
                        this.bornAddressRequired = AppData.products[i][25];
                        this.extraRequired = AppData.products[i][26];
                        this.identifiedIdRequired = AppData.products[i][27];
                        this.issueDateRequired = AppData.products[i][28];
                        this.issueCityRequired = AppData.products[i][29];
                        // These three columns decide the account field and the region spinners,
                        // and validateAndSave applies the same flags when it builds vACC_NUMBER
                        // and vMAIN_ID.
                        this.accountRequired = AppData.products[i][30];
                        this.waterRequired = AppData.products[i][31];
                        this.electricityRequired = AppData.products[i][32];


                        // Debug output of the quantity flag to standard output.
                        System.out.println("vNeedQuantity:");
                        System.out.println(this.quantityRequired);

                        // Notes are offered for every product that loads successfully.
                        this.notesLabel.setVisibility(View.VISIBLE);
                        this.notesField.setVisibility(View.VISIBLE);

                        // The account field is shown only for products whose column 30 is "1".
                        if( this.accountRequired.equalsIgnoreCase("1") )
                        {
                            this.accountLabel.setVisibility(View.VISIBLE);
                            this.accountField.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            this.accountLabel.setVisibility(View.GONE);
                            this.accountField.setVisibility(View.GONE);
                        }
                        // Water and electricity each show a spinner together with its surrounding
                        // card.
                        if( this.waterRequired.equalsIgnoreCase("1") )
                        {
                            this.waterSpinner.setVisibility(View.VISIBLE);
                            this.waterCard.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            this.waterSpinner.setVisibility(View.GONE);
                            this.waterCard.setVisibility(View.GONE);
                        }
                        if( this.electricityRequired.equalsIgnoreCase("1") )
                        {
                            this.electricitySpinner.setVisibility(View.VISIBLE);
                            this.electricityCard.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            this.electricitySpinner.setVisibility(View.GONE);
                            this.electricityCard.setVisibility(View.GONE);
                        }
                        // queryButton shows only for query-enabled products. submitQuery itself
                        // does not check this flag.
                        if( this.queryEnabled.equalsIgnoreCase("1") )
                        {
                            this.queryButton.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            this.queryButton.setVisibility(View.GONE);
                        }

                        // The mobile input row comes with its contact search button, which returns
                        // through request code 1.
                        if( this.mobileRequired.equalsIgnoreCase("1") )
                        {
                            this.phoneNoLabel.setVisibility(View.VISIBLE);
                            this.searchContactButton.setVisibility(View.VISIBLE);
                            this.phoneNoField.setVisibility(View.VISIBLE);
                            this.mobileNoLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            this.phoneNoLabel.setVisibility(View.GONE);
                            this.searchContactButton.setVisibility(View.GONE);
                            this.phoneNoField.setVisibility(View.GONE);
                            this.mobileNoLayout.setVisibility(View.GONE);
                        }
                        if( this.progNoRequired.equalsIgnoreCase("1") )
                        {
                            this.progNoLabel.setVisibility(View.VISIBLE);
                            this.progNoField.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            this.progNoLabel.setVisibility(View.GONE);
                            this.progNoField.setVisibility(View.GONE);
                        }
                        if( this.tellNoRequired.equalsIgnoreCase("1") )
                        {
                            this.tellNoLabel.setVisibility(View.VISIBLE);
                            this.searchTellContactButton.setVisibility(View.VISIBLE);
                            this.tellNoField.setVisibility(View.VISIBLE);
                            this.tellNoLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            this.tellNoLabel.setVisibility(View.GONE);
                            this.searchTellContactButton.setVisibility(View.GONE);
                            this.tellNoField.setVisibility(View.GONE);
                            this.tellNoLayout.setVisibility(View.GONE);
                        }

                        // Each attachment slot shows a label, a camera button, a gallery button
                        // and a path field. The Base64 data itself is stored only in att0Value to
                        // att2Value.
                        if( this.att0Required.equalsIgnoreCase("1") )
                        {
                            this.attLabel.setVisibility(View.VISIBLE);
                            this.captureButton.setVisibility(View.VISIBLE);
                            this.galleryButton.setVisibility(View.VISIBLE);
                            this.attachment0Field.setVisibility(View.VISIBLE);
                            this.attLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            this.attLabel.setVisibility(View.GONE);
                            this.captureButton.setVisibility(View.GONE);
                            this.galleryButton.setVisibility(View.GONE);
                            this.attachment0Field.setVisibility(View.GONE);
                            this.attLayout.setVisibility(View.GONE);
                        }
                        if( this.att1Required.equalsIgnoreCase("1") )
                        {
                            this.att1Label.setVisibility(View.VISIBLE);
                            this.capture1Button.setVisibility(View.VISIBLE);
                            this.gallery1Button.setVisibility(View.VISIBLE);
                            this.attachment1Field.setVisibility(View.VISIBLE);
                            this.att1Layout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            this.att1Label.setVisibility(View.GONE);
                            this.capture1Button.setVisibility(View.GONE);
                            this.gallery1Button.setVisibility(View.GONE);
                            this.attachment1Field.setVisibility(View.GONE);
                            this.att1Layout.setVisibility(View.GONE);
                        }
                        if( this.att2Required.equalsIgnoreCase("1") )
                        {
                            this.att2Label.setVisibility(View.VISIBLE);
                            this.capture2Button.setVisibility(View.VISIBLE);
                            this.gallery2Button.setVisibility(View.VISIBLE);
                            this.attachment2Field.setVisibility(View.VISIBLE);
                            this.att2Layout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            this.att2Label.setVisibility(View.GONE);
                            this.capture2Button.setVisibility(View.GONE);
                            this.gallery2Button.setVisibility(View.GONE);
                            this.attachment2Field.setVisibility(View.GONE);
                            this.att2Layout.setVisibility(View.GONE);
                        }
                        // Quantity products show both quantity and total. Other products still
                        // show the total, set to the unit price.
                        if( this.quantityRequired.equalsIgnoreCase("1") )
                        {
                            this.quantityLabel.setVisibility(View.VISIBLE);
                            this.quantityField.setVisibility(View.VISIBLE);

                            this.totalPriceLabel.setVisibility(View.VISIBLE);
                            this.totalPriceField.setVisibility(View.VISIBLE);
                            // The total stays at "0.0" until a quantity is typed, when the
                            // TextWatcher recomputes it.
                            this.totalPriceField.setText(String.valueOf(0f));
                        }
                        else
                        {
                            this.quantityLabel.setVisibility(View.GONE);
                            this.quantityField.setVisibility(View.GONE);
                            this.totalPriceLabel.setVisibility(View.VISIBLE);
                            this.totalPriceField.setVisibility(View.VISIBLE);
                            // Shows the raw float price, so a price of 2.5 appears as "2.5" and 10
                            // as "10.0", without the two-decimal rounding the listeners apply.
                            this.totalPriceField.setText(String.valueOf(this.productPrice));
                        }
                        // checkSolfahButton is set to GONE in both branches.
                        if(this.giveMeEnabled.equalsIgnoreCase("1") )
                        {
                            // Filling the spinner resets its selection to "0: ...", so the give-me
                            // amount is not added until the user picks the other entry.
                            fillGiveMeSpinner();
                            this.giveMeLabel.setVisibility(View.VISIBLE);
                            this.giveMeSpinner.setVisibility(View.VISIBLE);
                            this.checkSolfahButton.setVisibility(View.GONE);
                        }
                        else
                        {
                            this.giveMeLabel.setVisibility(View.GONE);
                            this.giveMeSpinner.setVisibility(View.GONE);
                            this.checkSolfahButton.setVisibility(View.GONE);
                        }
                        // A bonus field shows only when its column differs from "0", and then
                        // displays that column's text.
                        if(this.grantAutoBonus.equalsIgnoreCase("0") )
                        {

                            this.grantAutoBonusLabel.setVisibility(View.GONE);
                            this.grantAutoBonusField.setVisibility(View.GONE);
                        }
                        else
                        {
                            this.grantAutoBonusLabel.setVisibility(View.VISIBLE);
                            this.grantAutoBonusField.setVisibility(View.VISIBLE);
                            this.grantAutoBonusField.setText(this.grantAutoBonus);
                        }
                        if(this.autoBonusValue.equalsIgnoreCase("0") )
                        {

                            this.autoBonusLabel.setVisibility(View.GONE);
                            this.autoBonusValueField.setVisibility(View.GONE);
                        }
                        else
                        {
                            this.autoBonusLabel.setVisibility(View.VISIBLE);
                            this.autoBonusValueField.setVisibility(View.VISIBLE);
                            this.autoBonusValueField.setText(this.autoBonusValue);
                        }
                        if(this.manualBonusValue.equalsIgnoreCase("0") )
                        {

                            this.manualBonusLabel.setVisibility(View.GONE);
                            this.manualBonusValueField.setVisibility(View.GONE);
                        }
                        else
                        {
                            this.manualBonusLabel.setVisibility(View.VISIBLE);
                            this.manualBonusValueField.setVisibility(View.VISIBLE);
                            this.manualBonusValueField.setText(this.manualBonusValue);
                        }

                        // Any SIM flag value other than "0" shows the input, while validateAndSave
                        // requires it only for "1".
                        if( this.simIdRequired.equalsIgnoreCase("0") )
                        {
                            simIdLabel.setVisibility(View.GONE);
                            simIdField.setVisibility(View.GONE);
                            bar1Button.setVisibility(View.GONE);
                        }
                        else
                        {
                            simIdLabel.setVisibility(View.VISIBLE);
                            simIdField.setVisibility(View.VISIBLE);
                            bar1Button.setVisibility(View.VISIBLE);
                        }

                        if( this.fullNameRequired.equalsIgnoreCase("0") )
                        {
                            fullNameLabel.setVisibility(View.GONE);
                            fullNameField.setVisibility(View.GONE);
                        }
                        else
                        {
                            fullNameLabel.setVisibility(View.VISIBLE);
                            fullNameField.setVisibility(View.VISIBLE);
                        }

                        // The date picker button sits in bornDateLayout, so hiding the layout
                        // hides it too.
                        if( this.bornDateRequired.equalsIgnoreCase("0") )
                        {
                            bornDateLabel.setVisibility(View.GONE);
                            bornDateLayout.setVisibility(View.GONE);
                            bornDateField.setVisibility(View.GONE);

                        }
                        else
                        {
                            bornDateLabel.setVisibility(View.VISIBLE);
                            bornDateLayout.setVisibility(View.VISIBLE);
                            bornDateField.setVisibility(View.VISIBLE);

                        }

                        if( this.bornCityRequired.equalsIgnoreCase("0") )
                        {
                            bornCityLabel.setVisibility(View.GONE);
                            bornCityField.setVisibility(View.GONE);
                        }
                        else
                        {
                            bornCityLabel.setVisibility(View.VISIBLE);
                            bornCityField.setVisibility(View.VISIBLE);
                        }

                        if( this.bornAddressRequired.equalsIgnoreCase("0") )
                        {
                            bornAddressLabel.setVisibility(View.GONE);
                            bornAddressField.setVisibility(View.GONE);
                        }
                        else
                        {
                            bornAddressLabel.setVisibility(View.VISIBLE);
                            bornAddressField.setVisibility(View.VISIBLE);

                        }

                        // The identity number input comes with its barcode button. A scan result
                        // returns through request code 20.
                        if( this.identifiedIdRequired.equalsIgnoreCase("0") )
                        {
                            identifiedIdLabel.setVisibility(View.GONE);
                            identifiedIdField.setVisibility(View.GONE);
                            bar2Button.setVisibility(View.GONE);
                        }
                        else
                        {
                            identifiedIdLabel.setVisibility(View.VISIBLE);
                            identifiedIdField.setVisibility(View.VISIBLE);
                            bar2Button.setVisibility(View.VISIBLE);
                        }

                        if( this.issueDateRequired.equalsIgnoreCase("0") )
                        {
                            issueDateLabel.setVisibility(View.GONE);
                            issueDateLayout.setVisibility(View.GONE);
                            issueDateField.setVisibility(View.GONE);
                        }
                        else
                        {
                            issueDateLabel.setVisibility(View.VISIBLE);
                            issueDateLayout.setVisibility(View.VISIBLE);
                            issueDateField.setVisibility(View.VISIBLE);
                        }

                        if( this.issueCityRequired.equalsIgnoreCase("0") )
                        {
                            issueCityLabel.setVisibility(View.GONE);
                            issueCityField.setVisibility(View.GONE);
                        }
                        else
                        {
                            issueCityLabel.setVisibility(View.VISIBLE);
                            issueCityField.setVisibility(View.VISIBLE);
                        }

                        // Assigned last, so productId becomes positive only after every read and
                        // visibility change above has succeeded. validateAndSave relies on that to
                        // tell a loaded product from none.
                        this.productId      = Integer.parseInt(AppData.products[i][0]);
                    }
                    catch(Exception e)
                    {
                        // Logs the message and undoes the partial load field by field, hiding
                        // every optional input again. giveMeEnabled and giveMeValue keep what was
                        // read before the failure.
                        System.out.println(e.getMessage());
                        this.productId      = 0;
                        this.productName    = "";
                        this.productPrice   = 0;
                        this.mobileRequired = "0";
                        this.progNoRequired = "0";
                        this.quantityRequired = "0";

                        this.minQuantity = "0";
                        this.progNoField.setText("");
                        this.quantityField.setText("");
                        this.totalPriceField.setText("");
                        this.notesField.setText("");
                        this.tellNoRequired = "0";
                        this.att0Required = "0";
                        this.att1Required = "0";
                        this.att2Required = "0";
                        this.queryEnabled = "0";

                        this.grantAutoBonus = "0";
                        this.autoBonusValue    = "0";
                        this.manualBonusValue    = "0";

                        this.activeSimTypeId = "0";
                        this.simIdRequired = "0";
                        this.fullNameRequired = "0";
                        this.bornDateRequired = "0";
                        this.bornCityRequired = "0";
                        this.bornAddressRequired = "0";
                        this.extraRequired = "0";
                        this.identifiedIdRequired = "0";
                        this.issueDateRequired = "0";
                        this.issueCityRequired = "0";
                        this.accountRequired = "0";
                        this.waterRequired = "0";
                        this.electricityRequired = "0";
                        this.accountLabel.setVisibility(View.GONE);
                        this.accountField.setVisibility(View.GONE);
                        this.waterSpinner.setVisibility(View.GONE);
                        this.electricitySpinner.setVisibility(View.GONE);
                        this.waterCard.setVisibility(View.GONE);
                        this.electricityCard.setVisibility(View.GONE);
                        this.accountNo = "0";
                        this.mainId = "0";


                        attachment0Field.setVisibility(View.GONE);
                        attachment1Field.setVisibility(View.GONE);
                        attachment2Field.setVisibility(View.GONE);
                        phoneNoLabel.setVisibility(View.GONE);
                        searchContactButton.setVisibility(View.GONE);
                        phoneNoField.setVisibility(View.GONE);
                        mobileNoLayout.setVisibility(View.GONE);
                        progNoLabel.setVisibility(View.GONE);
                        progNoField.setVisibility(View.GONE);

                        tellNoLabel.setVisibility(View.GONE);
                            searchTellContactButton.setVisibility(View.GONE);
                        tellNoField.setVisibility(View.GONE);
                        tellNoLayout.setVisibility(View.GONE);
                        attLabel.setVisibility(View.GONE);
                        captureButton.setVisibility(View.GONE);
                        galleryButton.setVisibility(View.GONE);
                        attLayout.setVisibility(View.GONE);
                        att1Label.setVisibility(View.GONE);
                        capture1Button.setVisibility(View.GONE);
                        gallery1Button.setVisibility(View.GONE);
                        att1Layout.setVisibility(View.GONE);
                        att2Label.setVisibility(View.GONE);
                        capture2Button.setVisibility(View.GONE);
                        gallery2Button.setVisibility(View.GONE);
                        att2Layout.setVisibility(View.GONE);

                        quantityLabel.setVisibility(View.GONE);
                        quantityField.setVisibility(View.GONE);
                        totalPriceLabel.setVisibility(View.GONE);
                        totalPriceField.setVisibility(View.GONE);
                        grantAutoBonusLabel.setVisibility(View.GONE);
                        grantAutoBonusField.setVisibility(View.GONE);
                        autoBonusLabel.setVisibility(View.GONE);
                        autoBonusValueField.setVisibility(View.GONE);
                        manualBonusLabel.setVisibility(View.GONE);
                        manualBonusValueField.setVisibility(View.GONE);
                        giveMeLabel.setVisibility(View.GONE);
                        giveMeSpinner.setVisibility(View.GONE);
                        checkSolfahButton.setVisibility(View.GONE);
                        notesLabel.setVisibility(View.GONE);
                        notesField.setVisibility(View.GONE);
                        queryButton.setVisibility(View.GONE);
                        this.setSimFieldsVisible("0");


                    }

                }
            }
        }
    }


    /**
     * Builds the category list from the first AppData.categoryCount rows of AppData.categories, as
     * "id:name", after a "0: ..." placeholder. The category listener relies on that colon format.
     */
    public void fillCategorySpinner() {
        List<String> categoryList = new ArrayList<String>();
        // The placeholder sits at position 0 and yields id "0", which onCategorySelected treats as
        // no category.
        categoryList.add("0: اختار الفئة");
        for(int i=0;i<AppData.categoryCount;i++)
        {
            // Column 0 is the id passed to onCategorySelected, and column 1 is the label shown.
            categoryList.add(AppData.categories[i][0]+":"+AppData.categories[i][1]);
        }
        ArrayAdapter<String> dataAdapter   = new ArrayAdapter<String>(this,
                R.layout.listview_layout,
                categoryList
        );
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.categorySpinner.setAdapter(dataAdapter);
    }

    /**
     * Fixed list of water regions as "id : name", after a "0 : ..." placeholder. validateAndSave
     * removes spaces from the text before the colon and sends it as vMAIN_ID, so "5 : ..." is sent
     * as 5.
     */
    public void fillWaterSpinner() {
        List<String> waterList = new ArrayList<String>();
        waterList.add("0 : اختار المنطقة");
        waterList.add("5 : الأمانة");
        waterList.add("6 : محافظة تعز");
        waterList.add("7 : محافظة الحديدية");
        waterList.add("8 : محافظة اب");
        waterList.add("9 : حجة");
        waterList.add("10 : مياه منطقة ذمار");
        waterList.add("14 : محافظة الحديدة  - الصليف");
        waterList.add("22 : محافظة الحديدة - المراوعة");
        waterList.add("28 : عمران");
        waterList.add("31 : عدن");
        waterList.add("34 : تريم");
        waterList.add("35 : المكلاء");
        waterList.add("38 : عتق - شبوه");
        waterList.add("41 : سيئون");
        waterList.add("43 : شبام -سيئون");
        waterList.add("45 : الشحر");
        waterList.add("53 : القطن -سيئون");
        waterList.add("55 : غيل باوزير");
        waterList.add("64 : مدينة التربه");
        waterList.add("65 : الديس الشرقية");
        waterList.add("66 : ذبحان");
        waterList.add("68 : سقطرة");
        waterList.add("69 : السريدة وقصيعر");
        waterList.add("70 : ميفع");

        // The adapter holds the strings themselves, and getSelectedItem returns the chosen one for
        // parsing.
        ArrayAdapter<String> waterAdapter   = new ArrayAdapter<String>(this,
                R.layout.listview_layout,
                waterList
        );

        waterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.waterSpinner.setAdapter(waterAdapter);
    }

    /**
     * Fixed list of electricity regions in the same "id : name" form, read by validateAndSave only
     * when the product's water flag is not "1".
     */
    public void fillElectricitySpinner() {
        List<String> electricityList = new ArrayList<String>();
        // The placeholder id "0" is rejected by validateAndSave when an electricity region is
        // required.
        electricityList.add("0 : اختار المنطقة");
        electricityList.add("1 : كهرباء المحطة");
        electricityList.add("2 : كهرباء الزيلعي");
        electricityList.add("3 : كهرباء السهيلة");
        electricityList.add("4 : كهرباء الزاوية");
        electricityList.add("15 : عدن المنطقة الا ولى");
        electricityList.add("16 : منطقة وادي حضرموت");
        electricityList.add("17 : منطقة ساحل حضرموت");
        electricityList.add("18 : منطقة ابين");
        electricityList.add("19 : منطقة لودر");
        electricityList.add("21 : منطقة يريم");
        electricityList.add("22 : منطقة شبوة");
        electricityList.add("23 : عدن المنطقة الثانية");
        electricityList.add("24 : منطقة المهرة");
        electricityList.add("25 : عدن المنطقة الثالثة");
        electricityList.add("26 : منطقة اب");
        electricityList.add("27 : منطقة لحج");
        electricityList.add("33 : محافظة ريمة");
        electricityList.add("34 : منطقة كهرباء الحداء");
        electricityList.add("35 : منطقة الضالع");
        electricityList.add("36 : منطقة الحديدية");
        electricityList.add("40 : منطقة حجة");
        electricityList.add("40 : منطقة حجة");
        electricityList.add("46 : منطقة صعدة");
        electricityList.add("50 : منطقة مأرب");
        electricityList.add("54 : منطقة رداع");
        electricityList.add("56 : منطقة المحويت");
        electricityList.add("58 : منطقة البيضاء");
        electricityList.add("60 : منطقةمحافظة صنعاء الثالثة");
        electricityList.add("61 : منطقة عمران");
        electricityList.add("62 : منطقة الجوف");
        electricityList.add("63 : منطقة محافظة صنعاء الا ولى");
        electricityList.add("64 : منطقة محافظة صنعاء الثانية");




        ArrayAdapter<String> electricityAdapter   = new ArrayAdapter<String>(this,
                R.layout.listview_layout,
                electricityList
        );
        electricityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.electricitySpinner.setAdapter(electricityAdapter);
    }

    /**
     * Two entries: "0: ..." for no give-me, and "<giveMeValue>: ..." for the product's amount. A
     * value of "1.5" gives "1.5: ...", whose leading text the listeners parse as a float.
     */
    public void fillGiveMeSpinner() {
        List<String> giveMeList = new ArrayList<String>();
        giveMeList.add("0: لا");
        // giveMeValue must already hold product column 10. onProductSelected reads it before
        // calling this method.
        giveMeList.add(this.giveMeValue+": نعم");

        ArrayAdapter<String> giveMeAdapter   = new ArrayAdapter<String>(this,
                R.layout.listview_layout,
                giveMeList
        );
        giveMeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.giveMeSpinner.setAdapter(giveMeAdapter);
    }

    /**
     * Routes each returned result by request code: 1 and 8 fill the mobile and tell fields from a
     * contact, 2 to 4 encode gallery images, 5 to 7 encode camera files, and 10 and 20 fill the
     * SIM and identity fields from a scan. Each branch checks resultCode before reading the
     * intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                // SCAN_RESULT carries the scanned text, which replaces whatever the SIM field
                // held.
                String contents = intent.getStringExtra("SCAN_RESULT");
                this.simIdField.setText(contents);
            }
        }

        // The identity number scan uses the same extra and fills identifiedIdField.
        if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                this.identifiedIdField.setText(contents);
            }
        }

        // SelectedPhoneNumber is the extra read from the result that SearchContactActivity
        // returns.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String selectedPhoneNumber = intent.getStringExtra("SelectedPhoneNumber");
                this.phoneNoField.setText(selectedPhoneNumber);
            }
        }


        // Gallery result for slot 0: looks up the file path of the chosen image, decodes it and
        // stores the Base64 JPEG in att0Value.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
            Uri selectedImage = intent.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            // The DATA column holds a file path. The cursor is closed once that single value is
            // read.
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            String picturePath = null;
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // Requires both a first row and a known column; otherwise picturePath stays null.
                if (cursor.moveToFirst() && columnIndex >= 0)
                    picturePath = cursor.getString(columnIndex);
                cursor.close();
            }

            // If the path is null or the file cannot be decoded, bitmap is null and encodeBitmap
            // stores "0", which the required-attachment check then rejects.
            Bitmap bitmap = BitmapFactory
                    .decodeFile(picturePath);
            this.att0Value = encodeBitmap(bitmap);

            // The path field is only a visible record for the user. The request carries att0Value,
            // not this text.
            this.attachment0Field.setText(picturePath);
            } else {
                // A cancelled pick sets the slot back to "0", while the path field keeps any
                // earlier text.
                this.att0Value ="0";
            }
        }
        // Slots 1 and 2 repeat the slot 0 gallery handling, with request codes 3 and 4.
        if(requestCode == 3)
        {
            if (resultCode == RESULT_OK)
            {
                Uri selectedImage = intent.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                String picturePath = null;
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (cursor.moveToFirst() && columnIndex >= 0)
                        picturePath = cursor.getString(columnIndex);
                    cursor.close();
                }

                Bitmap bitmap = BitmapFactory
                        .decodeFile(picturePath);
                this.att1Value = encodeBitmap(bitmap);

                this.attachment1Field.setText(picturePath);
            } else
            {
                this.att1Value ="0";
            }

        }
        if(requestCode == 4)
        {
            if (resultCode == RESULT_OK)
            {
                Uri selectedImage = intent.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                String picturePath = null;
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (cursor.moveToFirst() && columnIndex >= 0)
                        picturePath = cursor.getString(columnIndex);
                    cursor.close();
                }

                Bitmap bitmap = BitmapFactory
                        .decodeFile(picturePath);
                this.att2Value = encodeBitmap(bitmap);

                this.attachment2Field.setText(picturePath);
            } else {
                this.att2Value ="0";
            }

        }

        // Camera result for slot 0: the image is read from photoPath0, the file takePhoto0 asked
        // the camera app to write.
        if(requestCode == 5)
        {
            if (resultCode == RESULT_OK)
            {
                // The returned intent is not read, because the full image is in the file named by
                // photoPath0.
                File file = new File(photoPath0);
                // If the camera app wrote nothing, att0Value and the path field keep their
                // previous values.
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    this.att0Value = encodeBitmap(bitmap);
                    this.attachment0Field.setText(photoPath0);
                }
             } else {
                // A cancelled capture sets the slot back to "0", even if an earlier image had been
                // stored.
                this.att0Value ="0";
            }
        }

        if(requestCode == 6)
        {
            if (resultCode == RESULT_OK)
            {
                File file = new File(photoPath1);
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    this.att1Value = encodeBitmap(bitmap);
                    this.attachment1Field.setText(photoPath1);
                }
            } else {
                this.att1Value ="0";
            }
        }

        if(requestCode == 7)
        {
            if (resultCode == RESULT_OK)
            {
                File file = new File(photoPath2);
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    this.att2Value = encodeBitmap(bitmap);
                    this.attachment2Field.setText(photoPath2);
                }
            } else {
                this.att2Value ="0";
            }
        }

        // Contact result for the tell number field, under the same extra name as request code 1.
        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                String selectedPhoneNumber = intent.getStringExtra("SelectedPhoneNumber");
                this.tellNoField.setText(selectedPhoneNumber);
            }
        }

    }
}
