/*
 * Holds an array of StateVar objects. The copy constructor copies each element through StateVar's
 * copy constructor, so the two collections share no variables.
 */
package com.draratro.huey.dlna;

class StateVariables {
	private StateVar[] mVariables;

	public StateVariables() {
		 this.mVariables = new StateVar[0];
	 }

	 public StateVariables(StateVariables stateVariables) {
		 int length = stateVariables.mVariables.length;
	     this.mVariables = new StateVar[length];
	     for (int i = 0; i < length; i++) {
	    	 this.mVariables[i] = new StateVar(stateVariables.mVariables[i]);
	     }
	 }

	 public void free() {
		 this.mVariables = null;
	 }

	 public StateVar[] getVariables() {
		 return this.mVariables;
	 }
}
