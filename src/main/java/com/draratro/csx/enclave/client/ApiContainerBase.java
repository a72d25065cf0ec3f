package com.draratro.csx.enclave.client;

import java.lang.reflect.Modifier;
import java.util.HashMap;

public class ApiContainerBase<I> {

  @SuppressWarnings("serial")
  public static class InvalidApiRegistrationException extends Exception {
    public InvalidApiRegistrationException(String message) {
      super(message);
    }
  }

  /**
   * Hook for subclasses to perform extra validation of a registration; does nothing by default.
   */
  public <T extends I, S extends T> void checkAdditional(Class<T> t, Class<S> s) throws InvalidApiRegistrationException {
  }

  /**
   * Rejects interfaces, abstract classes, anonymous classes and enums; any other class counts as
   * concrete.
   */
  private <T extends I> boolean isConcreteClass(Class<T> c) {
    boolean ret = true;

    if (c.isInterface()) ret = false;
    if (Modifier.isAbstract(c.getModifiers())) ret = false;
    if (c.isAnonymousClass()) ret = false;
    if (c.isEnum()) ret = false;

    return ret;
  }

  /**
   * Protected so subclasses can read it; it holds one implementation per interface key.
   */
  protected HashMap<Class<?>, Class<?>> implClassMap = new HashMap<Class<?>, Class<?>>();

  public ApiContainerBase() {
  }

  public void clear() {
    implClassMap.clear();
  }

  public <T extends I, S extends T> void registerImplementation(Class<T> interfaceClass, Class<S> implClass) throws InvalidApiRegistrationException {
    if (!interfaceClass.isInterface())
      throw new InvalidApiRegistrationException(interfaceClass.getName() + " is not interface");
    if (!isConcreteClass(implClass))
      throw new InvalidApiRegistrationException(implClass.getName() + " is not concrete class");
    checkAdditional(interfaceClass, implClass);

    implClassMap.put(interfaceClass, implClass);
  }

  public <T extends I, S extends T> Class<S> getImplementationClass(Class<T> interfaceClass) {
    @SuppressWarnings("unchecked")
    Class<S> c = (Class<S>) implClassMap.get(interfaceClass);

    return c;
  }
}
