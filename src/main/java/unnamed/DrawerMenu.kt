/*
 * Builds the app's side drawer in code: a DrawerLayout whose content is a scrolling panel with a
 * toolbar, a connection row and two status cards, and whose sliding part is a NavigationView
 * holding a list of option checkboxes. createDrawer is the entry point and calls the other
 * builders. Those builders share state through WifiHotspotHelper's static fields and weak
 * references and through the companion's checkBoxEntries list. Live values come from
 * StatusRepository LiveData, observed with the passed context cast to LifecycleOwner, so that
 * context must be one. Checkbox state is stored in OptionStore under the checkbox's own text as
 * key, with the values "show" and "not_show".
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import br.com.dormevex.R
import br.com.dormevex.activities.MainActivity
import com.google.android.material.navigation.NavigationView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import java.lang.ref.WeakReference

/**
 * Holds no instance state; callbacks reach the shared object through companion.instance, and
 * cross-call state lives in the companion and in WifiHotspotHelper.
 */
class DrawerMenu {

    /**
     * Counterpart of onCheckChanged, which writes the same key with mode 2. Here mode 1 is passed,
     * and the result is true only when the returned string is exactly "show"; any other string
     * gives false.
     */
    fun isOptionShown(key: String, context: Context): Boolean {
        return OptionStore.instance.accessOption(1, key, "not_show", context) == "show"
    }
    @SuppressLint("DiscouragedApi", "WrongViewCast", "SetTextI18n", "UseCompatLoadingForDrawables",
        "UseCompatLoadingForColorStateLists"
    )
    /**
     * Returns the fully built drawer with its open and close listeners attached. Building it again
     * clears checkBoxEntries, so only the newest drawer's checkboxes are refreshed on open.
     */
    fun createDrawer(context: Context, activity: MainActivity): DrawerLayout {
        val drawerLayout = DrawerLayout(context)
        drawerLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val mainLinearLayout = LinearLayout(context)
        mainLinearLayout.orientation = LinearLayout.VERTICAL
        // Must run before strList is filled below, because createConnectionRow, through
        // createHotspotRow and createWifiRow, replaces WifiHotspotHelper's switch fields and
        // primaryTextRef and statusTextRef that are read a few lines down.
        val connectionRow = createConnectionRow(activity, context,drawerLayout.height)
        val logo = createLogo(context)
        // The toolbar's navigation icon only opens the drawer (see toggleDrawer); no code here
        // closes it from the toolbar.
        val toolbar = createToolbar(context, logo, drawerLayout, activity)
        val navigationView = NavigationView(context)
        navigationView.layoutParams = LinearLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // createScrollContent gives connectionRow a generated id, which the cards layout uses for
        // its BELOW rule, and returns the content already wrapped in a ScrollView.
        val scrollContent = createScrollContent(context, connectionRow)
        // onMenuItemSelected always returns true, so every tapped item is treated as handled.
        navigationView.setNavigationItemSelectedListener { item ->
            onMenuItemSelected(item)
        }
        // Toolbar first, then the scrolling content, stacked vertically.
        mainLinearLayout.addView(toolbar)
        mainLinearLayout.addView(scrollContent)
        val scrollView = ScrollView(context)
        scrollView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        scrollView.addView(mainLinearLayout)
        // Added without a gravity, so this ScrollView is the drawer's main content; the
        // NavigationView added later with Gravity.START is the panel that slides in.
        drawerLayout.addView(scrollView)
        val checkBoxList = mutableListOf<CheckBox>()
        // Entries are the labels whose texts become checkbox captions; an entry can be null when
        // its weak reference has been cleared.
        val strList = mutableListOf<Any?>()
        // The extra switch is listed only when the helper's device check passes, so the checkbox
        // count is two or three.
        if (WifiHotspotHelper.isSamsungDevice()) {
            strList.add(WifiHotspotHelper.samsungCheckBox)
        }
        val primaryRef = WifiHotspotHelper.primaryTextRef
        strList.add(primaryRef?.get())
        val statusRef = WifiHotspotHelper.statusTextRef
        strList.add(statusRef?.get())
        checkBoxEntries.clear()
        // One checkbox per entry, kept in the same order as strList, so index i of checkBoxList
        // matches index i of strList.
        for (str in strList) {
            val checkBox = CheckBox(context)
            // SwitchCompat is itself a TextView, so both branches read the visible text. A null
            // entry, for example a cleared primaryTextRef, falls through to "Unknown text", and
            // that string then becomes the checkbox's OptionStore key.
            val charSequence: CharSequence = when (str) {
                is SwitchCompat -> str.text.toString()
                is TextView -> str.text.toString()
                else -> "Unknown text"
            }

            checkBox.text = charSequence

            checkBoxList.add(checkBox)
            // checkBoxEntries lives in the companion object; each call to createDrawer clears the
            // earlier drawer's pairs before adding its own. All of them are replayed on each
            // drawer open.
            checkBoxEntries.add(checkBox to {
                // Both branches call activity.updateViews(); only the logged message differs.
                if (checkBox.isChecked) {
                    println("${checkBox.text} is checked")
                    activity.updateViews()
                } else {
                    println("${checkBox.text} is unchecked")
                    activity.updateViews()
                }
            })
        }
        // createCheckBoxList detaches each checkbox from any old parent, sets its checked state
        // from OptionStore and attaches the change listener.
        navigationView.addView(createCheckBoxList(context, checkBoxList, activity, strList))
        val params = DrawerLayout.LayoutParams(
            DrawerLayout.LayoutParams.WRAP_CONTENT,
            DrawerLayout.LayoutParams.MATCH_PARENT,
            Gravity.START
        )
        drawerLayout.addView(navigationView, params)
        // The helper keeps only a weak reference, so holding it does not keep the connection row
        // alive.
        WifiHotspotHelper.dialogViewRef = WeakReference(connectionRow)
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            // On each open, every checkbox is reloaded from OptionStore and its action then calls
            // updateViews. If the stored value differs from the box's current state, setting
            // isChecked also fires the listener from createCheckBoxList, which writes the same
            // value back and calls onMenuClosed.
            override fun onDrawerOpened(drawerView: View) {
                checkBoxEntries.forEach { entry ->
                    val checkBox = entry.component1()
                    val action = entry.component2()
                    checkBox.isChecked = instance.isOptionShown(checkBox.text.toString(),context)
                    action()
                }
            }

            // Only activities that implement MenuCallback are told the drawer closed; for others
            // closing does nothing.
            override fun onDrawerClosed(drawerView: View) {
                if (activity is MenuCallback) {
                    activity.onMenuClosed()
                }
            }

            override fun onDrawerStateChanged(newState: Int) {}
        })
        return drawerLayout
    }
    @SuppressLint("DiscouragedApi")
    fun createLogo(context: Context): View{
        val logoImageView = ImageView(context)
        logoImageView.setImageResource(R.drawable.logo_dormevex)

        val logoLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        logoLayoutParams.width = 400
        logoImageView.layoutParams = logoLayoutParams
        return  logoImageView
    }
    @SuppressLint("SetTextI18n", "CutPasteId")
    fun createConnectionRow(activity: MainActivity,context: Context, height : Int):RelativeLayout{
        val rowParentLayout = RelativeLayout(activity).apply {
            val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            setPadding(20, 0, 20, 0)
            this.layoutParams = layoutParams
        }
        val rowLinearLayout = LinearLayout(activity).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }
        // Width 0 with weight 1 in both columns makes each take half of the row's width.
        val leftColumnLayout = LinearLayout(activity).apply {
            layoutParams = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
            )
            orientation = LinearLayout.VERTICAL
        }
        val rightColumnLayout = LinearLayout(activity).apply {
            layoutParams = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
            )
            orientation = LinearLayout.VERTICAL
        }
        WifiHotspotHelper.wifiCheckBox = WifiHotspotHelper.createSwitch(
            activity.getString(R.string.wifi_client),25,20,activity
        )

        // This switch starts GONE, and nothing in this document makes it visible.
        WifiHotspotHelper.samsungCheckBox = WifiHotspotHelper.createSwitch(
            activity.getString(R.string.samsung_hotspot),25,20,activity
        ).apply { visibility = View.GONE }

        val wifiCheckBox = WifiHotspotHelper.wifiCheckBox
        // The switch fields were assigned just above, so the non-null assertions depend only on
        // createSwitch's return value.
        val wifiCheckBoxCard = createCard(activity,wifiCheckBox!!,leftColumnLayout.width)
        val samsungCheckBox = WifiHotspotHelper.samsungCheckBox
        val samsungCheckBoxCard = createCard(activity,samsungCheckBox!!,leftColumnLayout.width)
        val hotspotRow = createHotspotRow(activity,context)
        val wifiRow = createWifiRow(activity)
        leftColumnLayout.addView(wifiCheckBoxCard)
        leftColumnLayout.addView(samsungCheckBoxCard)
        rightColumnLayout.addView(hotspotRow)
        rightColumnLayout.addView(wifiRow)
        rowLinearLayout.addView(leftColumnLayout)
        rowLinearLayout.addView(rightColumnLayout)
        rowParentLayout.addView(rowLinearLayout)
        return rowParentLayout
    }
    fun createToolbar(context: Context,logo: View, drawerLayout: DrawerLayout, activity: MainActivity): Toolbar {
        // Uses FrameLayout params with TOP gravity while its parent is the vertical LinearLayout
        // from createDrawer.
        val toolbar = Toolbar(context)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.TOP
        toolbar.layoutParams = params

        toolbar.setTitleTextColor(ContextCompat.getColor(context,R.color.black))
        toolbar.setBackgroundColor(ContextCompat.getColor(context,R.color.white))

        toolbar.setNavigationIcon(R.drawable.baseline_settings_24)

        toolbar.addView(logo)

        toolbar.setNavigationOnClickListener {
                toggleDrawer(drawerLayout,it)
        }

        return toolbar
    }
    @SuppressLint("SetTextI18n", "CutPasteId", "DiscouragedApi")
    fun createStatusText(context: Context): View
    {
        val connectionName = StatusRepository.getConnectionName(context)
        val textView = TextView(context).apply {
            val statusParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            statusParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            setPadding(20, 20, 0, 20)
            layoutParams = statusParams
            text = connectionName ?: context.getString(R.string.no_connection)
            setTextColor(ContextCompat.getColor(context,android.R.color.black))
            textSize = 10f
        }
        // Comparing with the current text skips a setText when the value is unchanged.
        val liveData = StatusRepository.connectionType()
            // The observer is tied to the activity, so it is removed, with its TextView, when the
            // activity is destroyed.
            liveData.observe(context as LifecycleOwner,
               Observer {str->
                   if(str != textView.text.toString()){
                       textView.text = str
                   }
               }
            )
        println("setTextViewOnMenu: $textView")
        return textView
    }
    @SuppressLint("SetTextI18n", "DiscouragedApi")
    fun createInfoRow(context: Context, attachTo: TextView ): LinearLayout {
        val infoRowLinearLayout = LinearLayout(context)
        val infoRowParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        // The rule points at attachTo's id, so attachTo must have an id set before this call, as
        // createCardsLayout does.
        infoRowParams.addRule(RelativeLayout.BELOW, attachTo.id)
        infoRowParams.setMargins(0, 10, 0, 0)
        infoRowLinearLayout.layoutParams = infoRowParams
        infoRowLinearLayout.orientation = LinearLayout.HORIZONTAL
        infoRowLinearLayout.gravity = Gravity.CENTER
        val connectionTypeTextView = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            setTypeface(null, Typeface.BOLD)
            setTextColor(ContextCompat.getColor(context,R.color.ceira))
            textSize = 20f
            gravity = Gravity.CENTER_VERTICAL
            setPadding(20, 0, 20, 0)
            text = "N/A" // Set an initial text value
        }
        val statusImageView = ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            setImageResource(R.drawable.ic_disconect_connection)
        }

        val owner = context as LifecycleOwner
        // Each new connection type removes this activity's observers on wifiState and hotspotState
        // before observing its own state, so only the current type updates the text and icon.
        StatusRepository.connectionType().observe(owner,
            Observer { str ->
                if (str == "Wi-Fi Client") {
                    WifiHotspotHelper.cancelHotspotPoll()
                    WifiHotspotHelper.checkWifiEnabled(context)
                   // Removing observers on both LiveData objects before observing clears those of
                   // an earlier branch and any earlier call of this method under the same owner,
                   // so only one state observer is attached after each switch of type.
                   val wifiState = StatusRepository.wifiState()
                       StatusRepository.hotspotState().removeObservers(owner)
                       wifiState.removeObservers(owner)
                       wifiState.observe(owner, Observer{bool->
                           if (bool!!) {
                               statusImageView.setImageResource(R.drawable.ic_perm_data_setting)
                               connectionTypeTextView.text = str
                               connectionTypeTextView.setTextColor(ContextCompat.getColor(context,R.color.green))
                           } else {
                               statusImageView.setImageResource(R.drawable.ic_signal_wifi_statusbar_null)
                               connectionTypeTextView.text = str
                               connectionTypeTextView.setTextColor(ContextCompat.getColor(context,R.color.red))
                           }
                       })
                } else if (str == "Ancoragem") {
                    WifiHotspotHelper.cancelWifiStateCheck()
                    WifiHotspotHelper.startHotspotPoll(context)
                   // Same pattern as the Wi-Fi branch, with the hotspot poll started instead of
                   // the Wi-Fi check, and the hotspot icons.
                   val hotspot = StatusRepository.hotspotState()
                   StatusRepository.wifiState().removeObservers(owner)
                   hotspot.removeObservers(owner)
                   hotspot.observe(owner, Observer{bool->
                       if (bool!!) {
                           statusImageView.setImageResource(R.drawable.ic_portable_wifi_on)
                           connectionTypeTextView.text = str
                           connectionTypeTextView.setTextColor(ContextCompat.getColor(context,R.color.green))
                       } else {
                           statusImageView.setImageResource(R.drawable.ic_portable_wifi_off)
                           connectionTypeTextView.text = str
                           connectionTypeTextView.setTextColor(ContextCompat.getColor(context,R.color.red))
                       }
                   })
                 } else {
                     // Any other type only resets the icon; the label keeps its last text and
                     // color, and state observers attached earlier stay attached.
                     statusImageView.setImageResource(R.drawable.ic_disconect_connection)
                }
            }
        )
        infoRowLinearLayout.addView(connectionTypeTextView)
        infoRowLinearLayout.addView(statusImageView)
        return infoRowLinearLayout
    }
    /**
     * Returns a width in pixels. On Android R and later it is the current window's bounds; before
     * that it is the default display's metrics. Orientation shows up in the result, so the same
     * device gives different values in portrait and landscape.
     */
    fun getScreenWidth(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            size.x = windowMetrics.bounds.width()
            return size.x
        } else {
            @Suppress("DEPRECATION")
            val display = windowManager.defaultDisplay
            val displayMetrics = DisplayMetrics()
            display.getMetrics(displayMetrics)
            return displayMetrics.widthPixels
        }
    }
    @SuppressLint("SetTextI18n")
    fun resetLabels(pContext: Context) {
        if (WifiHotspotHelper.primaryTextRef?.get() == null) {
            WifiHotspotHelper.primaryTextRef = WeakReference(Button(pContext))
        }
        if (WifiHotspotHelper.statusTextRef?.get() == null) {
            WifiHotspotHelper.statusTextRef = WeakReference(Button(pContext))
        }
        WifiHotspotHelper.primaryTextRef?.get()?.text = pContext.getString(R.string.hotspot)
        WifiHotspotHelper.statusTextRef?.get()?.text = pContext.getString(R.string.not_connected)
    }

    @SuppressLint("WrongConstant", "DiscouragedApi", "UseCompatLoadingForDrawables")
    fun createWifiRow(pContext: Context): LinearLayout {
        val wifiRow = LinearLayout(pContext)
        val wifiRowParams = LinearLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        wifiRowParams.gravity = Gravity.CENTER_HORIZONTAL
        wifiRowParams.weight = 2f
        wifiRowParams.setMargins(20, 10, 20, 20)
        wifiRow.layoutParams = wifiRowParams
        wifiRow.orientation = LinearLayout.HORIZONTAL
        val statusTextView = TextView(pContext)
        val wifiButton = Button(pContext).apply {
            val buttonParams = LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            buttonParams.gravity = Gravity.CENTER_VERTICAL
            buttonParams.setMargins(20, 0, 20, 0)
            // The same companion drawable instance is assigned to the hotspot button as well.
            background = buttonBackground
            layoutParams = buttonParams
            text = pContext.getString(R.string.not_connected)
            textSize = 14f
            setTextColor(ContextCompat.getColor(pContext, android.R.color.black))
            // Puts the forward arrow to the right of the text; zeros mean no drawable on the other
            // sides.
            setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.outline_arrow_forward_ios_24,
                0
            )
            compoundDrawablePadding = 10
            setOnClickListener {
                onOpenDialogClick(pContext, it)
            }
        }
        statusTextView.apply {
            text = pContext.getString(R.string.not_connected)
            textSize = 14f
            setTextColor(ContextCompat.getColor(pContext, android.R.color.black))
        }
        wifiRow.addView(wifiButton)
        // The status TextView is never added to any layout; the row keeps it as its tag, so the
        // helper's weak reference lives as long as the row does.
        wifiRow.tag = statusTextView
        // createDrawer reads this reference right after createConnectionRow to caption one of the
        // checkboxes, so that caption is not_connected at build time.
        WifiHotspotHelper.statusTextRef = WeakReference(statusTextView)
        WifiHotspotHelper.wifiTextRef = WeakReference(wifiRow)
        return wifiRow
    }

    @SuppressLint("WrongConstant", "DiscouragedApi", "UseCompatLoadingForDrawables")
    fun createHotspotRow(activity: MainActivity,pContext: Context): LinearLayout {
        val hotspotRow = LinearLayout(pContext)
        val hotspotRowParams = LinearLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        hotspotRowParams.gravity = Gravity.CENTER_HORIZONTAL
        hotspotRowParams.weight = 2f
        hotspotRowParams.setMargins(20, 20, 20, 20)
        hotspotRow.layoutParams = hotspotRowParams
        hotspotRow.orientation = LinearLayout.HORIZONTAL
        val hotspotButton = Button(pContext).apply {
            val buttonParams = LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            buttonParams.gravity = Gravity.CENTER_VERTICAL
            buttonParams.setMargins(20, 0, 20, 0)
            background = buttonBackground
            layoutParams = buttonParams
            text = pContext.getString(R.string.hotspot)
            textSize = 14f
            setTextColor(ContextCompat.getColor(pContext, android.R.color.black))
            // The arrow on this button points back, while the Wi-Fi button's points forward.
            setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.outline_arrow_back_ios_24,
                0
            )
            compoundDrawablePadding = 10
            setOnClickListener {
                onOpenSettingsClick(activity, it)
            }
        }
        hotspotRow.addView(hotspotButton)
        val primaryTextView = TextView(pContext)
        primaryTextView.apply {
            text = pContext.getString(R.string.hotspot)
            textSize = 14f
            setTextColor(ContextCompat.getColor(pContext, android.R.color.black))
        }
        // As with the status text, primaryTextView is not attached to any parent; the row keeps it
        // as its tag while the helper holds it weakly.
        hotspotRow.tag = primaryTextView
        WifiHotspotHelper.primaryTextRef = WeakReference(primaryTextView)
        // Weak reference to the row itself, alongside the one to its label.
        WifiHotspotHelper.accessoryTextRef = WeakReference(hotspotRow)
        return hotspotRow
    }

    @SuppressLint("InflateParams", "ResourceType", "UseCompatLoadingForColorStateLists")
    fun createCard(activity: MainActivity,switchView: SwitchCompat,width: Int): CardView {
        val card  = CardView(activity)
        val cardsLayoutParams = LinearLayout.LayoutParams(
            (instance.getScreenWidth(activity) / 3),
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        cardsLayoutParams.gravity = Gravity.CENTER
        card.setPadding(
            20,
            card.paddingTop,
            20,
            card.paddingBottom
        )
        // The 120-pixel side margins add 240 pixels to the space each card takes inside its
        // half-width column.
        cardsLayoutParams.setMargins(
            120,
            10,
            120,
            20
        )
        card.layoutParams = cardsLayoutParams
        card.addView(switchView)
        card.viewTreeObserver.addOnGlobalLayoutListener {
            resizeCard(activity,card)
        }
        return card
    }
    @SuppressLint("InflateParams", "SetTextI18n", "UseCompatLoadingForDrawables")
    fun createCardsLayout(context: Context, scrollContentId: Int): View {
        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels
        // Holders let the first card's layout listener store the adjusted size. createSignalBar
        // receives cHeight.value as a plain Int, so later changes to the holder do not reach it.
        val cWidth = IntHolder()
        // Example: on a 1080 by 2400 portrait screen each card starts 432 by 600 pixels.
        cWidth.value = (screenWidth * 0.4).toInt()
        val cHeight = IntHolder()
        cHeight.value = (screenHeight * 0.25).toInt()
        val cardsParentLayout = RelativeLayout(context).apply {
            // Generated ids are needed because the second card is positioned RIGHT_OF the first
            // and the info row is placed BELOW the title.
            id = View.generateViewId()
            val cardsParentLayoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            cardsParentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            cardsParentLayoutParams.addRule(RelativeLayout.BELOW, scrollContentId)
            layoutParams = cardsParentLayoutParams
        }
        val firstCardView = CardView(context).apply {
            id = View.generateViewId()
            val cardViewParams = RelativeLayout.LayoutParams(
                cWidth.value,
                cHeight.value
            )
            cardViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            cardViewParams.setMargins(20, 20, 20, 20)
            layoutParams = cardViewParams
            cardElevation = resources.getDimension(R.dimen.card_elevation)
            radius = resources.getDimension(R.dimen.card_corner_radius)
            setCardBackgroundColor(
                ContextCompat.getColor(context,R.color.cinza_escuro)
            )
        }
        val connectionStatusTitle = TextView(context).apply {
            text = context.getString(R.string.connection_status_title)
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(20, 20, 20, 20)
            id = View.generateViewId()
        }
        val infoRow = createInfoRow(context, connectionStatusTitle)
        firstCardView.addView(connectionStatusTitle)
        firstCardView.addView(infoRow)
        cardsParentLayout.addView(firstCardView)

        val secondCardView = CardView(context).apply {
            id = View.generateViewId()
            val cardViewParams = RelativeLayout.LayoutParams(
                cWidth.value,
                cHeight.value
            )
            // Placed to the right of the first card, so the first card's id must be set before
            // this block runs.
            cardViewParams.addRule(RelativeLayout.RIGHT_OF, firstCardView.id)
            cardViewParams.setMargins(20, 20, 20, 20)
            layoutParams = cardViewParams
            cardElevation = resources.getDimension(R.dimen.card_elevation)
            radius = resources.getDimension(R.dimen.card_corner_radius)
            setCardBackgroundColor(
                ContextCompat.getColor(context,R.color.cinza_escuro)
            )
        }
        val signalStatusTitle = TextView(context).apply {
            text = context.getString(R.string.signal_status_title)
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(20, 20, 20, 20)
            id = View.generateViewId()
        }
        // The signal gauge gets the starting card height, which sets its top margin and, through
        // resizeProgress, its size.
        val signalBarView = createSignalBar(context, signalStatusTitle,cHeight.value)
        secondCardView.addView(signalStatusTitle)
        secondCardView.addView(signalBarView)
        cardsParentLayout.addView(secondCardView)
        // screenWidth and screenHeight are taken once when the method runs, while orientation is
        // read again on each layout, so the percentages always apply to the dimensions captured at
        // creation.
        firstCardView.viewTreeObserver.addOnGlobalLayoutListener {
            sizeCardForDisplay(context,firstCardView,screenWidth,screenHeight,cHeight,cWidth)
        }
        secondCardView.viewTreeObserver.addOnGlobalLayoutListener {
            sizeSecondCard(context,secondCardView,screenWidth,screenHeight)
        }
        return cardsParentLayout
    }
    @SuppressLint("SetTextI18n", "InflateParams")
    fun createCheckBoxList(context: Context, checkBoxList: List<CheckBox>,activity: MainActivity, strList:List<Any?>): LinearLayout {
        // The holder lets each listener reach the list by index through onCheckChanged.
        val checkBoxes = ObjectHolder<List<CheckBox>>()
        checkBoxes.value = checkBoxList
        val checkBoxesListLayout = LinearLayout(context).apply {
            val cbListLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            cbListLayoutParams.setMargins(20, 20, 10, 10)
            layoutParams = cbListLayoutParams
            orientation = LinearLayout.VERTICAL
            isClickable = false
        }
        val logTextView = TextView(context).apply {
            text = context.getString(R.string.log_title)
        }
        checkBoxesListLayout.addView(logTextView)
        for (i in checkBoxes.value.indices) {
            val checkBox = checkBoxes.value[i]
            val parent = checkBox.parent
            // A view can have only one parent, and addView throws if the checkbox is still
            // attached elsewhere, so it is detached first.
            if (parent is ViewGroup) {
                parent.removeView(checkBox)
            }
            checkBox.text = checkBoxes.value[i].text
            // The stored state is set before the listener is attached, so this first assignment
            // does not trigger onCheckChanged or write back to OptionStore.
            checkBox.isChecked = isOptionShown(checkBoxes.value[i].text.toString(), context)
            println("checkbox Text: ${checkBox.text}")
            // Each listener captures its own index, which must stay valid for the held list.
            val index = i
            checkBox.setOnCheckedChangeListener { button, isChecked ->
                onCheckChanged(checkBoxes, index,context,activity,button,isChecked)
            }
            checkBoxesListLayout.addView(checkBox)
        }
        // Appended after the checkboxes, so the status text sits at the bottom of the panel.
        checkBoxesListLayout.addView(createStatusText(context))
        return checkBoxesListLayout
    }
   @SuppressLint("SetTextI18n", "DiscouragedApi", "CutPasteId")
    fun createSignalBar(context: Context, attachTo: TextView,cHeight: Int): View {
        WifiHotspotHelper.startWifiMonitor(context)
        val currentStrength = IntHolder()
        // Strength is read as a 0 to 100 percentage to match the gauge's max of 100.
        currentStrength.value = WifiHotspotHelper.getWifiSignalStrength(context)
        val progressText = ObjectHolder<String>()
        progressText.value = "Wifi Signal: ${currentStrength.value}%"
       val signalStatusLayout = RelativeLayout(context).apply {
            val signalStatusLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            signalStatusLayoutParams.addRule(RelativeLayout.BELOW, attachTo.id)
           // Example: a card height of 600 gives a top margin of 100 pixels under the title.
           signalStatusLayoutParams.topMargin = cHeight / 6
            signalStatusLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            id = View.generateViewId()
            layoutParams = signalStatusLayoutParams
        }
        val signalProgressBar = CircleProgress(context).apply {
            val signalProgressBarParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            signalProgressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            signalProgressBarParams.setMargins(20, 20, 20, 20)
            max = 100
            progress  = currentStrength.value
            id = View.generateViewId()
            setTextColor(Color.GRAY)
            textSize = 30f
            setUnfinishedStrokeColor(R.color.castanho_claro)
            setFinishedStrokeColor(R.color.azul)
            strokeWidth = 10f
            layoutParams = signalProgressBarParams
        }

        // Example: with a card height of 600 the gauge becomes 300 by 300 in portrait and 600 by
        // 600 otherwise.
        signalProgressBar.viewTreeObserver.addOnGlobalLayoutListener {
            resizeProgress(context,signalProgressBar,cHeight)
        }
        val signalStrengthTextView = TextView(context).apply {
            val signalStrengthTextViewParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            signalStrengthTextViewParams.addRule(RelativeLayout.BELOW, signalProgressBar.id)
            signalStrengthTextViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            signalStrengthTextViewParams.topMargin = 10
            layoutParams = signalStrengthTextViewParams
        }
        signalStrengthTextView.text = progressText.value
        signalStatusLayout.addView(signalProgressBar)
        signalStatusLayout.addView(signalStrengthTextView)
        // Each emitted value sets the gauge and rebuilds the label. The !! throws if a null
        // strength is posted.
        StatusRepository.wifiSignalStrength().observe(context as LifecycleOwner,
            Observer { strength->
                signalProgressBar.progress = strength!!
                currentStrength.value = strength
                progressText.value = "Wifi Signal: ${currentStrength.value}%"
                signalStrengthTextView.text = progressText.value
            }
        )
        return signalStatusLayout
    }

    /**
     * Places the connection row at the top of a RelativeLayout with the cards layout below it,
     * then wraps both in a ScrollView.
     */
    fun createScrollContent(context: Context,connectionRow: View): View {

        val scrollContent = RelativeLayout(context).apply {
            val scrollContentParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            scrollContentParams.setMargins(20, 20, 20, 20)
            layoutParams = scrollContentParams
        }
        val connectionRowParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        connectionRowParams.setMargins(
            0,
            20,
            20,
            0
        )

        // The id must exist before createCardsLayout runs, because that layout's BELOW rule uses
        // it.
        connectionRow.id = View.generateViewId()
        connectionRow.layoutParams = connectionRowParams
        scrollContent.addView(connectionRow)
        val cardsLayout = createCardsLayout(context, connectionRow.id)
        cardsLayout.id = View.generateViewId()
        scrollContent.addView(cardsLayout)
        val scrollView = ScrollView(context).apply {
            addView(scrollContent)
        }
        return scrollView
    }
    companion object {
        /**
         * Single shared object; listeners and resize code call its methods through this field.
         */
        val instance = DrawerMenu()

        fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            return true
        }
        fun toggleDrawer(drawerLayout: DrawerLayout, view: View) {
            // Only opens; when the drawer is already open the call does nothing.
            if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.openDrawer(GravityCompat.START)
            }
        }

        @JvmField
        val checkBoxEntries = mutableListOf<Pair<CheckBox, () -> Unit>>()
        /**
         * One rounded drawable with 15-pixel corners and a #F5F5F5 fill, created once with the
         * companion and reused by both row buttons.
         */
        private val buttonBackground = MaterialShapeDrawable()
            .apply {
                shapeAppearanceModel = ShapeAppearanceModel
                    .builder()
                    .setAllCorners(CornerFamily.ROUNDED, 15f)
                    .build()
                fillColor = ColorStateList.valueOf("#F5F5F5".toColorInt())
            }

        /**
         * Opens a new InfoDialog on each tap; the clicked view is not used.
         */
        fun onOpenDialogClick(pContext: Context,it: View) {
            val dialog = InfoDialog(pContext)
            dialog.show()
        }
        /**
         * Passes the activity to the helper, which shows the network choice dialog.
         */
        fun onOpenSettingsClick(activity: MainActivity, it: View) {
            WifiHotspotHelper.showNetworkChoiceDialog(activity)
        }
        @SuppressLint("CutPasteId")
        fun resizeCard(activity: MainActivity,cardView: CardView) {
            val configuration = activity.resources.configuration
            val isMobile = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            val cardLayoutParams = cardView.layoutParams as LinearLayout.LayoutParams
            val newWidth = if (isMobile) {
                (instance.getScreenWidth(activity) / 2)
            } else {
                (instance.getScreenWidth(activity) / 3)
            }
            cardLayoutParams.width = newWidth
            cardView.layoutParams = cardLayoutParams
        }
        /**
         * Portrait gives 40% of the width and 25% of the height, any other orientation 30% and
         * 40%. Example: 2400 by 1080 in landscape gives 720 by 432. The result is written back
         * into the holders.
         */
        fun sizeCardForDisplay(
            context: Context,
            firstCardView: CardView,
            screenWidth: Int,
            screenHeight: Int,
            cHeight: IntHolder,
            cWidth: IntHolder,
        ) {
            val configuration = context.resources.configuration
            val isMobile = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            val cardLayoutParams = firstCardView.layoutParams as RelativeLayout.LayoutParams
            cardLayoutParams.width = if (isMobile) (screenWidth * 0.4).toInt() else (screenWidth * 0.3).toInt()
            cardLayoutParams.height = if (isMobile) (screenHeight * 0.25).toInt() else (screenHeight * 0.4).toInt()
            firstCardView.layoutParams = cardLayoutParams
            cHeight.value = cardLayoutParams.height
            cWidth.value = cardLayoutParams.width
        }
        /**
         * Same percentages as sizeCardForDisplay, but no holders are updated, so only the first
         * card's size is recorded.
         */
        fun sizeSecondCard(
            context: Context,
            secondCardView: CardView,
            screenWidth: Int,
            screenHeight: Int,
        ) {
            val configuration = context.resources.configuration
            val isMobile = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            val cardLayoutParams = secondCardView.layoutParams as RelativeLayout.LayoutParams
            cardLayoutParams.width = if (isMobile) (screenWidth * 0.4).toInt() else (screenWidth * 0.3).toInt()
            cardLayoutParams.height = if (isMobile) (screenHeight * 0.25).toInt() else (screenHeight * 0.4).toInt()
            secondCardView.layoutParams = cardLayoutParams
        }
        /**
         * Stores the new state with mode 2, using the text of the checkbox at index as key, the
         * same key isOptionShown reads. It then notifies a MenuCallback activity, the same call
         * used when the drawer closes. The button parameter is not used.
         */
        fun onCheckChanged(
            checkBoxes: ObjectHolder<List<CheckBox>>,
            index: Int,
            context: Context,
            activity: MainActivity,
            button: CompoundButton?,
            isChecked: Boolean,
        ) {
                  OptionStore.instance.accessOption(
                      2,
                      checkBoxes.value[index].text.toString(),
                      if (isChecked) "show" else "not_show",
                      context
                  )

            if (activity is MenuCallback) {
                      activity.onMenuClosed()
                  }
          }
        /**
         * Keeps the gauge square: half the card height in portrait, the full card height
         * otherwise. Its params must be RelativeLayout params.
         */
        fun resizeProgress(context: Context,signalProgressBar: CircleProgress,cHeight: Int) {
              val configuration = context.resources.configuration
              val isMobile = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
              val layoutParams = signalProgressBar.layoutParams as RelativeLayout.LayoutParams
              layoutParams.width = if (isMobile) (cHeight * 0.5).toInt() else cHeight
              layoutParams.height = if (isMobile) (cHeight * 0.5).toInt() else cHeight
              signalProgressBar.layoutParams = layoutParams
        }

    }
    /**
     * Activities that implement this are notified when the drawer closes and after each checkbox
     * change.
     */
    interface MenuCallback {
        fun onMenuClosed()
    }
}
