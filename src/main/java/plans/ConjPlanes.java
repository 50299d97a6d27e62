/*
 * Holds an in-memory list of plans with add, lookup and removal by index or id, plus an in-place
 * sort by date.
 */
package plans;

import java.util.ArrayList;

public class ConjPlanes {
	private ArrayList<ItemPlan> setPlans;

	/*
	 * Constructores
	 */
	ConjPlanes() {
		setPlans = new ArrayList<ItemPlan>();
	}

	/**
	 * Stores the given list itself, not a copy, so later changes to it show here.
	 */
	ConjPlanes(ArrayList<ItemPlan> _setPlans) {

		setPlans = _setPlans;
	}

	/*
	 * Metodos
	 */

	public void agregarPlan(ItemPlan plan) {
		setPlans.add(plan);
	}

	public int cantidad() {
		return setPlans.size();
	}

	public void eliminarPlan(int index) {
		setPlans.remove(index);
	}

	public void eliminarTodos() {
		setPlans.clear();
	}

	public ItemPlan devolverPlan(int index) {
		return setPlans.get(index);
	}
	public void EliminaId(int id) {
		
		for (int i = 0; i < setPlans.size(); i++) {
			if(setPlans.get(i).getId()==id){
				setPlans.remove(i);
			}
		}
	}
	/**
	 * Compares every pair (i, j) and swaps when plan i is dated before plan j, which ends in
	 * ascending date order. For example, [later, earlier] becomes [earlier, later] at i=1, j=0.
	 */
	public void orderByDate(){
		for (int i = 0; i < this.setPlans.size(); i++) {
			for (int j = 0; j < this.setPlans.size(); j++) {
				if (this.setPlans.get(i).getfecha()
						.before(this.setPlans.get(j).getfecha())) {
					ItemPlan aux=this.setPlans.get(i);
					this.setPlans.set(i, this.setPlans.get(j));
					this.setPlans.set(j, aux);
				}
			}
		}
	}
	/**
	 * Searches only the list passed in, not this set.
	 */
	public boolean findById(ArrayList<ItemPlan> list, int id) {
		for (int j = 0; j < list.size(); j++) {
			if (id == list.get(j).getId())
				return true;
		}
		return false;

	}

}
