/*
 * Builds one tab of buttons from an XML element whose "label" attribute names the tab and whose
 * child elements, chosen by their "type" attribute, become button objects. onCreateView inflates
 * the layout, sets the background from RasStyle or to gray, resets the button lists and calls
 * buildYourSelf. buildYourSelf places the action and status buttons two per table row and keeps
 * system buttons only in a list. The lists are filled only once onCreateView has run, and the
 * query methods haveActiveStateButtons and existsLocking walk that list, so they depend on that
 * order.
 */
package profiles.grouptabs;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import debug.RmDebug;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import profiles.buttons.ButtonAction;
import profiles.buttons.ButtonRA;
import profiles.buttons.ButtonState;
import profiles.buttons.ButtonSystem;

import style.RasStyle;

/**
 * Esta clase contiene la pestaña que se adicionará para cada Especificación
 */
public class GroupTab extends Fragment {

    /**
     * Cleared in onDetach; onButtonPressed reads it only to forward a Uri.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Action and status buttons in document order; buildYourSelf replaces this list each time it
     * runs.
     */
    private ArrayList<ButtonRA> buttons;
    /**
     * Created in onCreateView and filled by buildYourSelf; callers read it through
     * getSystemButtons.
     */
    private ArrayList<ButtonSystem> systemButtons;
    private TableLayout table;
    private View rootView;
    private ViewGroup viewGroup;
    /**
     * Source XML for the tab; when it is null at onCreateView the host activity is finished
     * instead.
     */
    private Element element;
    private FragmentActivity fragmentMain;

    public GroupTab() {
        // Required empty public constructor
    }

    /**
     * Set only by the element constructor, so it stays null after the no-argument constructor.
     */
    private String labelTab;

    public String getLabelTab(){
        return labelTab;
    }

    /**
     * Creates a new instance of this fragment for the current element.
     *
     * @return A new instance of GroupTab.
     */
    public GroupTab newInstance(Bundle params) {

        // The new fragment is built from this fragment's element; the params argument is not read.
        GroupTab fragment = new GroupTab(element);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The element must be non-null because its "label" attribute is read at once; by the DOM rules
     * a missing attribute gives an empty string.
     */
    public GroupTab(Element element) {
        fragmentMain = MainActivity.getInstance();
        this.element = element;
        labelTab = this.element.getAttribute("label");
    }

    /**
     * Replaces only the element; labelTab keeps the value read by the constructor.
     */
    public void setElement(Element element) {
        this.element = element;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across activity re-creation, so element and the button
        // lists survive a configuration change.
        setRetainInstance(true);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_tab1, container, false);

        // Color.parseColor throws IllegalArgumentException if the style's background string is not
        // a valid color.
        if (RasStyle.getInstance().isWithStyle()){
            rootView.setBackgroundColor(Color.parseColor(RasStyle.getInstance().getBackgroundapp()));

        }else rootView.setBackgroundColor(Color.GRAY);

        RmDebug.Log("MINORuilder GroupTab ","onCreateView " + container.toString());
        buttons = new ArrayList<ButtonRA>();
        systemButtons = new ArrayList<ButtonSystem>();

        // buildYourSelf takes the Context for each new row and layout from this container, so it
        // must run after this assignment.
        viewGroup = container;

        table = (TableLayout)rootView.findViewById(R.id.tableButton);

        // buildYourSelf needs both table and viewGroup, which are set just above.
        if(element!=null){
            buildYourSelf();
        }
        else{
            getActivity().finish();
        }


        return rootView;
    }

    public void buildYourSelf() {

        // Only buttons is reset here; systemButtons keeps what it already holds.
        buttons = new ArrayList<ButtonRA>();

        TableRow tr0;
        tr0 = new TableRow(viewGroup.getContext());
        RmDebug.Log("MINORuilder GroupTab ","buildYourSelf " + tr0.toString());
        // An empty row at least 20 px high acts as top spacing before the first button row.
        tr0.setMinimumHeight(20);
        table.addView(tr0);

        // The child list also holds text and comment nodes; the count below and the ELEMENT_NODE
        // check skip them.
        NodeList listControls = element.getChildNodes();

        TableRow tr = new TableRow(viewGroup.getContext());
        LinearLayout lnButtons = new LinearLayout(viewGroup.getContext());
        lnButtons.setOrientation(LinearLayout.HORIZONTAL);

        // Only action and status elements, the buttons shown, are counted. For example, 3 of them
        // among whitespace, comments and a system button give 3.
        int buttonNumber = listControls.getLength();
        int cntButtonAction = 0;
        for (int i = 0; i <listControls.getLength();i++) if(!(listControls.item(i) instanceof Element) || !((Element) listControls.item(i)).getAttribute("type").matches("action|status"))buttonNumber--;

        for (int i = 0; i <listControls.getLength();i++){
            Node n = listControls.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element elem = (Element) n;

                // Each button gets its own frame, at least 120 px high, with side and bottom
                // padding.
                FrameLayout frame = new FrameLayout(viewGroup.getContext());
                frame.setMinimumHeight(120);
                frame.setPadding(10,0,10,20);

                // Counts the shown buttons seen so far; reaching buttonNumber marks the last one.
                if(elem.getAttribute("type").equals("action") || elem.getAttribute("type").equals("status") )
                    cntButtonAction++;

                // An action element gives a ButtonAction whose button is centered in its frame.
                if(elem.getAttribute("type").equals("action")){ //action
                    ButtonAction btn = new ButtonAction(elem);
                    btn.setFrame(frame);
                    frame.addView(btn.getButton());
                    btn.getButton().setGravity(Gravity.CENTER);
                    buttons.add(btn);


                }
                else if (elem.getAttribute("type").equals("system")){
                    // System buttons get no frame and are never added to the table; they are only
                    // kept in the list.
                    ButtonSystem btn = new ButtonSystem(elem);
                    systemButtons.add(btn);
                }
                else { //status
                    // Every type other than action or system reaches this branch and goes into
                    // buttons, but the frame is placed in the layout below only when the type is
                    // status.
                    ButtonState btn = new ButtonState(elem);
                    btn.setFrame(frame);
                    frame.addView(btn.getToggle());
                    buttons.add(btn);


                }

                if(elem.getAttribute("type").equals("action") ||  elem.getAttribute("type").equals("status") ){
                    lnButtons.addView(frame);
                    // A row is closed when it holds two frames, or when it holds one and this is
                    // the last shown button. With 5 buttons, rows hold 1–2 and 3–4, and the 5th
                    // closes alone because cntButtonAction reaches 5. With 0 buttons no row is
                    // added.
                    if(lnButtons.getChildCount()==2 || (lnButtons.getChildCount()==1 &&  cntButtonAction == buttonNumber)){

                        tr.addView(lnButtons);
                        table.addView(tr);

                        // A fresh row and horizontal layout are started for the next pair.
                        tr = new TableRow(viewGroup.getContext());
                        lnButtons = new LinearLayout(viewGroup.getContext());
                        lnButtons.setOrientation(LinearLayout.HORIZONTAL);

                    }
                }

            }
        }

        //Relleno del border inferior
        TableRow tr1;
        // An empty row at least 20 px high acts as bottom spacing.
        tr1 = new TableRow(viewGroup.getContext());
        tr1.setMinimumHeight(20);
        table.addView(tr1);

        //Colocamos el padding en el tablayout en lugar de los botones
        table.setPadding(table.getPaddingLeft(),table.getPaddingTop(),table.getPaddingRight(),180);

        if (viewGroup!=null)viewGroup.setPadding(viewGroup.getPaddingLeft(),viewGroup.getPaddingTop(),viewGroup.getPaddingRight(),viewGroup.getPaddingBottom());

    }

    /**
     * Forwards the Uri only while a listener is set; otherwise nothing happens.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference once the fragment leaves its activity.
        mListener = null;
    }


    /**
     * Callback for interactions coming from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Returns true if any button reports isActive; an empty list gives false. buttons is built by
     * onCreateView, so that must run first.
     */
    public boolean haveActiveStateButtons() {
        boolean result = false;
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).isActive()){
                result = true;
            }
        }
        return result;
    }

    public void changeStatusButton(boolean st) {

        // Before onCreateView, buttons is null and the call does nothing.
        if (buttons != null)
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).changeStatusButton(st);
        }
    }

    /* Determina si hay algún botón modal con estado true en la pestaña actual */
    public boolean existsLocking(){
        // An empty list gives false; the loop checks every button without stopping early.
        boolean result = false;

        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).isModalAndIsActive())
                result = true;
        }
        return result;
    }

    /**
     * Returns the list object itself, not a copy.
     */
    public ArrayList<ButtonSystem> getSystemButtons() {
        return systemButtons;
    }
    /**
     * Returns the current list object; buildYourSelf later assigns a new list, so a reference held
     * from before a rebuild no longer matches the tab.
     */
    public ArrayList<ButtonRA> getButtons() {
        return buttons;
    }
}
