/*
 * Declares a boolean test on one value; the nested form matches values equal to the stored object
 * and throws on a null tested value.
 */
package com.sellevo.giaterm.utils;

public interface Predicate<EvalType> {
	public abstract boolean eval (EvalType evalObject);
	
	public static class EqualsPredicate<EvalType> implements Predicate<EvalType> {
		EvalType object;
		
		public EqualsPredicate(EvalType object) {
			this.object = object;
		}
		
		@Override
		public boolean eval (EvalType evalObject) {
			return evalObject.equals(object);
		}
	}
}
