package app.datepicker;

import callbacks.a_2;

import q9.v_2;

/**
   * Callback that does nothing when a year is picked.
   */
  final class NoOpAction implements a_2<v_2> {
      /**
       * Stateless, so one shared instance serves every month-year picker.
       */
      public static final NoOpAction INSTANCE = new NoOpAction();

      @Override
      public v_2 b() {
          return v_2.a;
      }
  }
