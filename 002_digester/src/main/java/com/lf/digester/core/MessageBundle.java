package com.lf.digester.core;

import com.lf.commons.pgp.KeyManager;
import com.lf.commons.pgp.KeyRepository;
import com.lf.commons.security.PGPKeyStore;
import com.lf.commons.task.TaskRunner;

import java.awt.Component;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

// **********************************************************************
// Class MessageBundle
// **********************************************************************
/**
 * This class holds the texts of the program. A text is looked up by the class that owns it and
 * its key; the default texts come from the text annotation on the owner's constructor.
 */
public class MessageBundle
  {
    // **********************************************************************
    // Variables
    // **********************************************************************
    private static final MessageBundle instance = new MessageBundle();
    private static final Logger logger = Logger.getLogger("com.lf.digester");
    /** Default texts per owner class (key -> text) */
    private static final Hashtable<Class, Hashtable<String, String>> defaults = new Hashtable<>();
    /** Open dialogs and running tasks by their ids */
    private static final Hashtable<String, Object> registry = new Hashtable<>();
    /** The PGP keys of the program */
    private final PGPKeyStore keyStore = new PGPKeyStore();

    // **********************************************************************
    // Public
    // **********************************************************************
    public static MessageBundle getInstance()
      {
        return instance;
      }

    /**
     * Returns the text of owner under key, or the key itself when there is none.
     */
    public static String getMessage(Class owner, String key)
      {
        String text = getDefaults(owner).get(key);
        return (text == null) ? key : text;
      }

    public static String getString(Class owner, String key)
      {
        return getMessage(owner, key);
      }

    public static String getText(Class owner, String key)
      {
        return getMessage(owner, key);
      }

    /**
     * Returns the text of owner under key with each regex of patterns replaced by the value of the
     * same index; values are taken literally.
     */
    public static String getMessage(Class owner, String key, String[] patterns, String[] values)
      {
        String text = getMessage(owner, key);
        for (int i = 0; i < patterns.length; i++)
          {
            text = text.replaceAll(patterns[i], Matcher.quoteReplacement(String.valueOf(values[i])));
          }
        return text;
      }

    public static String format(Class owner, String key, String[] patterns, String[] values)
      {
        return getMessage(owner, key, patterns, values);
      }

    public static String formatMessage(Class owner, String key, String[] patterns, String[] values)
      {
        return getMessage(owner, key, patterns, values);
      }

    public static String formatText(Class owner, String key, String[] patterns, String[] values)
      {
        return getMessage(owner, key, patterns, values);
      }

    /**
     * Sets the texts of the buttons and labels under component whose names end in "_I18N" from
     * the owner's texts under those names; components without a text keep theirs.
     */
    public static void localize(Component component, Class owner)
      {
        String name = component.getName();
        String text = (name != null && name.endsWith("_I18N")) ? getDefaults(owner).get(name) : null;
        if (text != null && component instanceof AbstractButton) ((AbstractButton) component).setText(text);
        if (text != null && component instanceof JLabel) ((JLabel) component).setText(text);
        if (component instanceof java.awt.Container)
          {
            for (Component child : ((java.awt.Container) component).getComponents()) localize(child, owner);
          }
      }

    /**
     * Returns the help id of a topic of the program's help.
     */
    public static String getHelpId(String topic)
      {
        return topic;
      }

    /** Keeps an open dialog under its id */
    public static void registerDialog(String id, JDialog dialog)
      {
        registry.put(id, dialog);
      }

    /** Keeps a task under its id */
    public static void registerTask(String id, TaskRunner task)
      {
        registry.put(id, task);
      }

    /** Drops what is kept under the id */
    public static void unregister(String id)
      {
        registry.remove(id);
      }

    /** Places a dialog over its owner before it is shown */
    public void prepareDialog(JDialog dialog)
      {
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
      }

    public PGPKeyStore getKeyStore()
      {
        return keyStore;
      }

    public KeyRepository getKeyRepository()
      {
        return keyStore;
      }

    public KeyManager getKeyManager()
      {
        return keyStore;
      }

    public static void log(Level level, String text)
      {
        logger.log(level, text);
      }

    // **********************************************************************
    // Private
    // **********************************************************************
    /**
     * Collects the default texts from the text annotations on the constructors of owner: each
     * annotation holds an array of entries, each entry a key (or id) and a text.
     */
    private static synchronized Hashtable<String, String> getDefaults(Class owner)
      {
        Hashtable<String, String> texts = defaults.get(owner);
        if (texts == null)
          {
            texts = new Hashtable<>();
            for (Constructor constructor : owner.getDeclaredConstructors())
              {
                for (Annotation group : constructor.getAnnotations())
                  {
                    for (Method list : group.annotationType().getDeclaredMethods())
                      {
                        if (!list.getReturnType().isArray()) continue;
                        Object[] entries = (Object[]) invoke(list, group);
                        for (Object entry : entries)
                          {
                            String entryKey = element(entry, "key", "id");
                            String text = element(entry, "text", "defaultText");
                            if (entryKey != null) texts.put(entryKey, text);
                          }
                      }
                  }
              }
            defaults.put(owner, texts);
          }
        return texts;
      }

    /** Returns the first non-empty of the named String elements of an annotation */
    private static String element(Object annotation, String... names)
      {
        for (String name : names)
          {
            try
              {
                Method method = ((Annotation) annotation).annotationType().getMethod(name);
                String value = (String) invoke(method, annotation);
                if (value != null && !value.isEmpty()) return value;
              }
            catch (NoSuchMethodException e)
              {
                // not an element of this annotation
              }
          }
        return null;
      }

    private static Object invoke(Method method, Object target)
      {
        try
          {
            return method.invoke(target);
          }
        catch (ReflectiveOperationException e)
          {
            throw new IllegalStateException(e);
          }
      }
  }
