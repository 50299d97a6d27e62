/*
 * Builds an Android TableLayout that lists plan rows under a tappable header showing a title and
 * an arrow icon, and lets the header collapse or expand the rows. The constructor creates the
 * table, the header row and the header click handler. Rows then arrive through addRow, either from
 * the ConjPlanes passed in (ajustarTabla) or from the ItemPlan list filled by addPlans and
 * rendered by ajustTable. conjRows holds the rows accepted by addRow, and the header handler shows
 * or hides all of them together; callers take the finished view from devolverTabla.
 */
package plans;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.ScreensAndDevices;

import debug.RmDebug;

import java.util.ArrayList;

public class TablePlans{

    private LinearLayout lyHeader;
    private TextView dateText;

    private TableLayout tabla;
    /**
     * Rows accepted by addRow, in insertion order. The header toggle reads only the first entry to
     * decide whether to expand or collapse, and deletedRow removes rows from this list as well as
     * from the table.
     */
    public ArrayList<TableRow> conjRows;

    private ConjPlanes listPlans;
    /**
     * Plans merged in by addPlans, kept unique by id; ajustTable renders them.
     */
    private ArrayList<ItemPlan> listaPlanes;

    private TableRow header;
    private String headerText;
    /**
     * A value of 1 makes new rows start expanded; any other value makes them start collapsed.
     */
    private int typeTable;
    private Context context;

    public TablePlans(String pHeader, int pType,ConjPlanes plans){
        RmDebug.Log("MINORPLANES", "TablePlans sssssssfff    con header: "+pHeader);
        // The context comes from the MainActivity singleton, so that activity must already exist
        // when a table is built.
        context = MainActivity.getInstance().getApplicationContext();
        typeTable = pType;
        listPlans = plans;
        listaPlanes = new ArrayList<>();
        headerText = pHeader;
        // ajustarComponentes reads headerText, so it must run after the fields above are set.
        ajustarComponentes(context);
    }

    public void ajustarComponentes(Context pContext){
        tabla = new TableLayout(pContext);
        tabla.setBackground(context.getResources().getDrawable(R.drawable.plan_group_pending_list_item));
        header = new TableRow(pContext);
        conjRows = new ArrayList<>();
        // The header is filled before it is added, so it sits at child index 0, ahead of every
        // plan row.
        setHeader(pContext);
        tabla.addView(header);
        ajustActions();
    }

    public void ajustarTabla(){
        // Each plan supplies its own TableRow through getFila. Once conjRows has entries, addRow
        // skips any row object that is already a child of the table.
        int numPlanes = listPlans.cantidad();
        for(int i=0;i<numPlanes;i++)
            addRow(listPlans.devolverPlan(i).getFila());
    }

    public void ajustTable(){
        int length = listaPlanes.size();
        for(int i=0;i<length;i++){
            TableRow proxFila = new TableRow(context);
            proxFila.setPadding(5,5,5,5);
            addRow(listaPlanes.get(i).getFila());
        }

    }

    public void setHeader(Context pContext) {
        TableRow.LayoutParams lparams = null;
        int width;
        int maxSide;
        float headerHeight = 0;
        Point size;

        size = ScreensAndDevices.getInstance().getScreenSize(pContext);
        width = size.x;
        maxSide = size.y;

        // After this step maxSide holds the larger screen side, so the header gets the same height
        // in portrait and landscape. For example, 1080x1920 gives 1920 * 0.055309735 ≈ 106.19,
        // which is cast to 106 px.
        if (width > maxSide)
            maxSide = width;

        // Header height is a fixed fraction of the larger screen dimension
        headerHeight = ((float) maxSide) * 0.055309735F;

        //  Header
        lyHeader = new LinearLayout(pContext);
        lparams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) headerHeight);
        lyHeader.setLayoutParams(lparams);
        //  Text
        dateText = new TextView(pContext);
        dateText.setText(headerText);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        // The down arrow marks the collapsed state; ajustActions swaps it with the up arrow on
        // each toggle.
        dateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_down, 0, 0, 0);
        dateText.setGravity(Gravity.CENTER_HORIZONTAL);
        dateText.setTypeface(null, Typeface.BOLD);
        dateText.setTextColor(Color.WHITE);
        dateText.setShadowLayer(4, 0, 0, Color.BLACK);

        // Converts 14 dp to pixels for the horizontal padding. At density 2.0 this is 28 px on
        // each side.
        int dp = (int) (14 * context.getResources().getDisplayMetrics().density);
        dateText.setPadding(dp, 0, dp, 0);
        lyHeader.addView(dateText);

        View line = new View(pContext);
        line.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 2));
        line.setBackgroundColor(Color.parseColor("#000000"));

        header.addView(lyHeader);

    }

    public TableLayout devolverTabla(){
        // The padding is reapplied each time the table is fetched; repeated calls set the same 5
        // px again.
        tabla.setPadding(5,5,5,5);
        return tabla;
    }

    public void setHeaderText(String pName){
        dateText.setText(pName);
    }

    /**
     * The index counts the header as 0, so plan rows start at 1. conjRows is left unchanged here,
     * unlike in deletedRow.
     */
    public void removeRow(int i){

        tabla.removeViewAt(i);
    }

    public void removeAll(){
        // This also removes the header row, and conjRows keeps its entries.
        tabla.removeAllViews();
    }

    public void addRow(TableRow pRow){
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.setMargins(20,5,5,5);

        // Collapsed rows get zero height as well as GONE, so they take no space. The header toggle
        // restores MATCH_PARENT height when it expands them.
        if(typeTable == 1)
            pRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
        else {
            pRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,0));
            pRow.setVisibility(View.GONE);
        }

        // The first row is added without the duplicate check. Later rows are added only when
        // checkChildView finds they are not already children, and every path sets the same
        // background.
        if(conjRows.isEmpty()){
            pRow.setBackground(context.getResources().getDrawable(R.drawable.plan_item_listed));
            conjRows.add(pRow);
            tabla.addView(pRow);
        }
        else {
            if(checkChildView(pRow)){
                if(tabla.getChildCount()%2==0) {
                    pRow.setBackground(context.getResources().getDrawable(R.drawable.plan_item_listed));
                    tabla.addView(pRow);
                    conjRows.add(pRow);
                }
                else {
                    pRow.setBackground(context.getResources().getDrawable(R.drawable.plan_item_listed));
                    tabla.addView(pRow);
                    conjRows.add(pRow);
                }
            }
        }
        // The padding is applied even when the row was skipped as already present.
        pRow.setPadding(10,5,5,5);
    }

    /**
     * Removes the row from both conjRows and the table, matching by object identity.
     */
    public void deletedRow(View pView){
        conjRows.remove(pView);
        tabla.removeView(pView);
    }

    public void removeAllView(){
        tabla.removeAllViews();
    }

    // True when the view is not yet a child of the table
    public boolean checkChildView(View pView){
        boolean notSame = true;

        // Compares by reference, so a different row object with the same content counts as new.
        for(int i=0;i<tabla.getChildCount();i++){
            View child = tabla.getChildAt(i);
            if(child == pView) {
                notSame = false;
                break;
            }
        }

        return notSame;
    }

    /**
     * Returns the exact inverse of checkChildView.
     */
    public boolean hasChildView(View pView){
        boolean same = false;
        for(int i=0;i<tabla.getChildCount();i++){
            View child = tabla.getChildAt(i);
            if(child == pView) {
                same = true;
                break;
            }
        }
        return same;
    }

    public void ajustActions(){
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // The state is read from the first row only. An empty list falls to the else
                // branch, which just sets the down arrow. Rows added with a typeTable other than 1
                // start GONE, so the first tap expands them.
                if(!conjRows.isEmpty() && conjRows.get(0).getVisibility() == View.GONE){
                    dateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_up, 0, 0, 0);
                    for(int i=0;i<conjRows.size();i++) {
                        conjRows.get(i).setVisibility(View.VISIBLE);
                        conjRows.get(i).setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                    }
                }
                else{
                    dateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_down, 0, 0, 0);
                    for(int i=0;i<conjRows.size();i++) {
                        conjRows.get(i).setVisibility(View.GONE);
                        conjRows.get(i).setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 0));
                    }
                }
            }
        });
    }

    public ArrayList<ItemPlan> getArrayPlan(){
        return listaPlanes;
    }

    /**
     * Inserts each new plan at its index in aList instead of appending it, and skips ids already
     * present, including repeats within aList. Example: listaPlanes [A(1)] plus aList [B(2), C(3)]
     * puts B at 0 giving [B, A], then C at 1 giving [B, C, A].
     */
    public void addPlans(ArrayList<ItemPlan> aList){
        int length = aList.size();

        for(int i=0;i<length;i++){
            if(!findById(aList.get(i).getId()))
                listaPlanes.add(i,aList.get(i));
        }
    }

    /**
     * Linear scan by id; addPlans calls this once per incoming plan.
     */
    public boolean findById(int id){
        boolean existe = false;
        for(int i=0;i<listaPlanes.size();i++){
            if(id == listaPlanes.get(i).getId()) {
                existe = true;
                break;
            }
        }
        return existe;
    }
}
