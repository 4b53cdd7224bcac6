package com.ericsson.cms.devices.webservices.contentmgmt;

import java.util.Collection;

/**
 * This class is a utility class to hold various data manipulation methods done on incoming messages
 *
 */
public final class ContentMessageHelper
{
  /**
   * Maximum message length
   */
  private static final int DEFAULT_MAXIMUM_MESSAGE_LENGTH = 2048;

  /**
   * Constructor of class ContentMessageHelper.
   */
  private ContentMessageHelper()
  {
    // Not to be instantiated.
  }

  /**
   * This method trims a message text to the default maximum length.
   *
   * @param msg the message
   * @return the message
   */
  public static String trimMessage(final String msg)
  {
    return trimMessage(msg, DEFAULT_MAXIMUM_MESSAGE_LENGTH);
  }

  /**
   * This method trims a message text to the given maximum length.
   *
   * @param message The output message
   * @param maxlength Maximum characters accepted
   * @return the output message
   */
  public static String trimMessage(final String message, final int maxlength)
  {
    String msg = message;
    if (msg == null)
    {
      msg = "";
    }
    else if (msg.length() > maxlength)
    {
      msg = msg.substring(0, maxlength - 3) + "...";
    }
    return msg;
  }

  /**
   * This method returns a value from an Object for an resulting Workflow message.
   *
   * @param value incoming value
   * @return String object out put
   */
  public static String getOutputValue(final Object value)
  {
    String result;
    if (value == null)
    {
      result = "";
    }
    else
    {
      result = value.toString();
    }
    return result;
  }

  /**
   * This method returns the parameter name of an indexed parameter.
   *
   * @param parameterNamePrefix The parameter prefix
   * @param index The indexed value to be appended to the prefix
   * @return The indexed parameter name
   */
  public static String getIndexedParameterName(final String parameterNamePrefix, final int index)
  {
    return parameterNamePrefix + Integer.toString(index);
  }

  /**
   * This method will return comma separated string list.
   *
   * @param objList Collection
   * @return comma separate string
   */
  public static String getCSVString(final Collection<?> objList)
  {
    StringBuilder buf = new StringBuilder();
    for (Object obj : objList)
    {
      if (buf.length() != 0)
      {
        buf.append(",");
      }
      buf.append(obj);
    }
    return buf.toString();
  }

  /**
   * This method is responsible to send back a collections size.
   *
   * @param objList collections
   * @return the string representation of count
   */
  public static String getCount(final Collection<?> objList)
  {
    int count;
    if (objList != null)
    {
      count = objList.size();
    }
    else
    {
      count = 0;
    }
    return Integer.toString(count);
  }
}
