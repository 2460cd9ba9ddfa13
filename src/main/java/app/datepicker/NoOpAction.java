package app.datepicker;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

/**
   * Callback that does nothing when a year is picked.
   */
  final class NoOpAction implements Function0<Unit> {
      /**
       * Stateless, so one shared instance serves every month-year picker.
       */
      public static final NoOpAction INSTANCE = new NoOpAction();

      @Override
      public Unit invoke() {
          return Unit.INSTANCE;
      }
  }
